package com.torbedor.net;

/**
 * A failed request: the HTTP status (0 when none came) and the body the server answered.
 */
public class NetError
{
	public final int code;
	public final String body;

	public NetError(int code, String body)
	{
		this.code = code;
		this.body = body;
	}
}
