package com.torbedor.iReader.exception;

/**
 * A server answer whose "code" is not 0; mCode holds that code.
 */
public class JSONCodeException extends Exception
{
	public int mCode;

	public JSONCodeException(int code, String msg)
	{
		super(msg);
		mCode = code;
	}
}
