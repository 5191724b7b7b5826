// Stand-in for the behaviour-collection platform's event API: it records each event in memory (read
// with getRecords()) and uploads nothing.
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BEvent
{
	private static final List<Object[]> sRecords = Collections.synchronizedList(new ArrayList<Object[]>());

	/**
	 * Each record is the method name followed by its arguments.
	 */
	public static List<Object[]> getRecords()
	{
		return sRecords;
	}

	public static void clearRecords()
	{
		sRecords.clear();
	}

	public static void event(String eventId)
	{
		sRecords.add(new Object[] {"event", eventId, null});
	}

	public static void event(String eventId, Map<String, String> params)
	{
		sRecords.add(new Object[] {"event", eventId, params});
	}

	public static void clickEvent(Map<String, String> params, boolean realTime, Object extra)
	{
		sRecords.add(new Object[] {"clickEvent", params, realTime, extra});
	}

	public static void showEvent(Map<String, String> params, boolean realTime, Object extra)
	{
		sRecords.add(new Object[] {"showEvent", params, realTime, extra});
	}

	public static void onApplicationBackgroud()
	{
		sRecords.add(new Object[] {"onApplicationBackgroud"});
	}
}
