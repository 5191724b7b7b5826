package com.torbedor.net;

/**
 * What is known of one okhttp request, carried as its tag: where it went, how often it may be
 * tried, its flags (0x10: it was retried) and the last error.
 */
public class RequestInfo
{
	public String requestId;
	public String host;
	public String path;
	public String scheme;
	public int maxTryCount = 1;
	public int flags;
	public String errorName;
	public String errorDetail;
}
