package com.torbedor.report;

import com.torbedor.iReader.app.URL;

/**
 * The log server's base address: the app's server.
 */
public class ReportUrl
{
	public static String getBaseUrl()
	{
		return URL.URL_BASE_PHP + "/";
	}
}
