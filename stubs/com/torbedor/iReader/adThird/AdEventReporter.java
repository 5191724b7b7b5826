/*
 * Stand-in for the app's ad analytics reporter: records events and log lines, newest last.
 */
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdEventReporter
{
	public static final String TTS_FREE_TIME = "tts_free_time";

	public static final List<Object[]> RECORDED = new ArrayList<Object[]>();

	public static void reportEvent(String event, JSONObject params)
	{
		RECORDED.add(new Object[] {event, params});
	}

	public static void log(String tag, String message)
	{
		RECORDED.add(new Object[] {tag, message});
	}
}
