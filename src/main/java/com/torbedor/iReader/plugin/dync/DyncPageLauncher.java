package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a page by its URL through the router.
 */
public class DyncPageLauncher
{
	public static boolean openUrl(Activity activity, String url, Bundle bundle)
	{
		return DynamicPluginLauncher.startActivityOrFragment(activity, url, bundle);
	}
}
