// Stand-in for the third-party statistics SDK's event call: it records each event in memory (read
// with getRecords()) and reports nothing.
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatReporter
{
	private static final List<Object[]> sRecords = Collections.synchronizedList(new ArrayList<Object[]>());

	public static List<Object[]> getRecords()
	{
		return sRecords;
	}

	public static void trackEvent(String event, JSONObject data)
	{
		sRecords.add(new Object[] {event, data});
	}
}
