package com.torbedor.iReader.plugin;

/**
 * Plugin versions offered for download: none is offered (no plugin server), so the newest version
 * of a plugin is the one installed.
 */
public class PluginUtil
{
	public static double getPluginNewestVersion(String name)
	{
		return PluginFactory.createPlugin(name).getCurrVersion();
	}
}
