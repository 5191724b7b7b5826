package com.torbedor.iReader.plugin.dync;

public class PluginUtil
{
	/** The installed web-page plugin's version, as PluginVersion gives it. */
	public static int getPluginVersion()
	{
		return PluginVersion.getVersionCode();
	}
}
