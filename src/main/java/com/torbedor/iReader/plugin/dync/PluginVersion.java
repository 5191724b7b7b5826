package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.plugin.PluginFactory;

/**
 * The installed version of the web-page plugin (pluginwebdiff); 0 when it is not installed.
 */
public class PluginVersion
{
	public static final String PLUGIN_WEBDIFF = "pluginwebdiff";

	public static int getVersionCode()
	{
		return (int) PluginFactory.createPlugin(PLUGIN_WEBDIFF).getCurrVersion();
	}
}
