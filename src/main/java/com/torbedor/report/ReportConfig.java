package com.torbedor.report;

import com.torbedor.iReader.app.URL;

/**
 * Where reports and logs are uploaded: the app's server.
 */
public class ReportConfig
{
	public static String getBaseUrl()
	{
		return URL.URL_BASE_PHP + "/";
	}

	public static String getServerUrl()
	{
		return getBaseUrl();
	}
}
