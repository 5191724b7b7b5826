package com.torbedor.iReader.tools;

/**
 * String checks.
 */
public class STR
{
	/** True for null, "" and the text "null". */
	public static boolean isEmptyNull(String s)
	{
		return s == null || s.length() == 0 || "null".equals(s);
	}
}
