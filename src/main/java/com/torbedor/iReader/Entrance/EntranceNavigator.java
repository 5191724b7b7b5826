package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Opens the server's pages (book detail, other web pages) over the current activity.
 */
public class EntranceNavigator
{
	public static void openBookOnlineDetail(String url, String from)
	{
		openWebPage(url);
	}

	public static void openWebPage(String url)
	{
		DynamicPluginLauncher.openWebPage(APP.getCurrActivity(), url, null, -1, false);
	}
}
