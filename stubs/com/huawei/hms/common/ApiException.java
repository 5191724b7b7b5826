// Stand-in for Huawei Mobile Services' API error.
package com.huawei.hms.common;

public class ApiException extends Exception
{
	private final int mStatusCode;

	public ApiException(int statusCode, String msg)
	{
		super(msg);
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
