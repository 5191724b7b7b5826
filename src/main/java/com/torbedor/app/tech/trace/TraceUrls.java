package com.torbedor.app.tech.trace;

import com.torbedor.iReader.app.URL;

/**
 * Where the request tracing takes its settings from.
 */
public class TraceUrls
{
	public static String slsConfigUrl()
	{
		return URL.appendURLParamNoSign(URL.URL_BASE_PHP + "/api/trace/slsConfig");
	}

	public static String blackListUrl()
	{
		return URL.appendURLParamNoSign(URL.URL_BASE_PHP + "/api/trace/blackList");
	}
}
