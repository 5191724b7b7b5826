package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a link: an http(s) page in the web page (for a result when requestCode is 0 or more),
 * anything else through the router.
 */
public class DyncLauncher
{
	public static boolean openUrl(boolean newActivity, Activity activity, String url, Bundle bundle, int requestCode, boolean hideRightIcon)
	{
		if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
		{
			return DynamicPluginLauncher.openWebPage(activity, url, bundle, requestCode, hideRightIcon);
		}
		return DynamicPluginLauncher.startActivityOrFragment(activity, url, bundle);
	}
}
