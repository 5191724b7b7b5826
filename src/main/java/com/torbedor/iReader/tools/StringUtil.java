package com.torbedor.iReader.tools;

public class StringUtil
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * Also treats the text "null", as sent by some servers, as empty.
	 */
	public static boolean isEmptyOrNull(String str)
	{
		return isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	public static boolean isNullOrEmpty(String str)
	{
		return isEmptyOrNull(str);
	}

	public static boolean isBlank(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Whole percent of part in total, 0 to 100. Example: 5 of 20 gives 25.
	 */
	public static int getPercent(int part, int total)
	{
		if (total <= 0 || part <= 0)
		{
			return 0;
		}
		if (part >= total)
		{
			return 100;
		}
		return (int) (part * 100L / total);
	}
}
