// Stand-in for the third-party ad/attribution statistics SDK: it records each call in memory (read
// with getRecords()) and reports nothing.
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdThirdStats
{
	public static final int GIFT_FAIL              = 0;
	public static final int FIRST_DAY_GIFT_SUCCESS = 1;
	public static final int DAILY_GIFT_SUCCESS     = 2;
	public static final int ONE_TIME_GIFT_SUCCESS  = 3;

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

	private static void record(Object... entry)
	{
		sRecords.add(entry);
	}

	public static void onEvent(String event, JSONObject params)
	{
		record("onEvent", event, params);
	}

	public static void track(String event, JSONObject params)
	{
		record("track", event, params);
	}

	public static void trackEvent(String event, JSONObject params)
	{
		record("trackEvent", event, params);
	}

	public static void report(String event, JSONObject params)
	{
		record("report", event, params);
	}

	public static void reportDailyGift(int status, String msg)
	{
		record("reportDailyGift", status, msg);
	}

	public static void reportOneTimeGift(int status, String msg)
	{
		record("reportOneTimeGift", status, msg);
	}

	public static void trackClick(String page, String block, String button)
	{
		record("trackClick", page, block, button);
	}

	public static void trackExpose(String page, String block)
	{
		record("trackExpose", page, block);
	}

	public static void trackOpenBook(String itemId, String showLocation, String itemType)
	{
		record("trackOpenBook", itemId, showLocation, itemType);
	}

	public static void trackAddBookshelf(String bookId, boolean added, String fromSource)
	{
		record("trackAddBookshelf", bookId, added, fromSource);
	}
}
