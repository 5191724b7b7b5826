package com.torbedor.iReader.Platform;

import android.text.TextUtils;

/**
 * Checks an address before anything is sent to it.
 */
public class UrlChecker
{
	/** True unless the url is an http(s) address with a host. */
	public static boolean isInvalidUrl(String url)
	{
		if (TextUtils.isEmpty(url)) return true;
		try
		{
			java.net.URL u = new java.net.URL(url);
			return !("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) || TextUtils.isEmpty(u.getHost());
		}
		catch (Exception e)
		{
			return true;
		}
	}
}
