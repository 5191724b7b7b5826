package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a link from a push or a dialog through the router.
 */
public class PluginRouter
{
	public static boolean openUrl(Activity activity, String url, Object extras)
	{
		return DynamicPluginLauncher.launch(activity, url, extras instanceof Bundle ? (Bundle) extras : null);
	}
}
