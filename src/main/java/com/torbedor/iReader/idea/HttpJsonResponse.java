package com.torbedor.iReader.idea;

/**
 * A parsed server answer: code, msg and the parsed "body".
 */
public class HttpJsonResponse<T>
{
	public int code;
	public String msg;
	public T body;

	public HttpJsonResponse(int code, String msg, T body)
	{
		this.code = code;
		this.msg = msg;
		this.body = body;
	}
}
