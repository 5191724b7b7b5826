package com.torbedor.app.net.api;

/**
 * A server answer that can't be used: its code, or the part that is missing.
 */
public class HttpParseException extends Exception
{
	public final int code;

	public HttpParseException(int code, String msg)
	{
		super(msg);
		this.code = code;
	}
}
