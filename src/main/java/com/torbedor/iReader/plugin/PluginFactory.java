package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Makes plugin objects by name and opens the pages of plugins.
 */
public class PluginFactory
{
	private static final String SEARCH_PLUGIN_URL = DynamicPluginLauncher.PLUGIN + "pluginwebdiff_search/SearchFragment";

	public static AbsPlugin createPlugin(String pluginName)
	{
		if (pluginName == null || pluginName.isEmpty())
		{
			return null;
		}
		return TtsEnginePlugin.NAME.equals(pluginName) ? new TtsEnginePlugin() : new GenericPlugin(pluginName);
	}

	/**
	 * Opens the search page with bundle (e.g. "keyWord"); from says where it was opened from.
	 */
	public static void launchSearchPlugin(Activity activity, Bundle bundle, int from)
	{
		Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
		args.putInt("searchFrom", from);
		DynamicPluginLauncher.startActivityOrFragment(activity, SEARCH_PLUGIN_URL, args);
	}
}
