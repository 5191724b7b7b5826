package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * The answer to an HttpRequest: the HTTP status and the body text.
 */
public class HttpResponse
{
	public int    statusCode;
	public String body;
}
