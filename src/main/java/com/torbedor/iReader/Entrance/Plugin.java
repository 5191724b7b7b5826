package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Opens the pages of the app's plugins.
 */
public class Plugin
{
	public static final String PLUGIN_FONT = "pluginwebdiff_font";

	/**
	 * The font plugin's page; requestCode and forResult are for a caller that waits for the chosen
	 * font.
	 */
	public static void startFont(Activity activity, Bundle bundle, int requestCode, boolean forResult)
	{
		DynamicPluginLauncher.startPlugin(activity, DynamicPluginLauncher.getPluginPath(PLUGIN_FONT) + "/FontFragment", bundle);
	}
}
