package com.torbedor.report.report;

/**
 * The scene a report is about: its code and a readable name.
 */
public class ReportField
{
	private final int    mCode;
	private final String mValue;

	public ReportField(int code, String value)
	{
		mCode = code;
		mValue = value;
	}

	public int getCode()
	{
		return mCode;
	}

	public String getValue()
	{
		return mValue;
	}
}
