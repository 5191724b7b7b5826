package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DATE
{
	private static final String FORMAT_YMD = "yyyy-MM-dd";

	/**
	 * The day of time as "yyyy-MM-dd".
	 */
	public static String getDateYMD(long time)
	{
		return new SimpleDateFormat(FORMAT_YMD, Locale.US).format(new Date(time));
	}

	/**
	 * Whether date ("yyyy-MM-dd", longer strings are cut to that) is today.
	 */
	public static boolean isSameDate(String date)
	{
		if (date == null || date.length() < FORMAT_YMD.length())
		{
			return false;
		}
		String today = getDateYMD(Util.getServerTimeOrPhoneTime());
		return today.equals(date.substring(0, FORMAT_YMD.length()));
	}

	/**
	 * Today's local midnight in milliseconds.
	 */
	public static long getTodayStartTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Util.getServerTimeOrPhoneTime());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
