package com.torbedor.iReader.plugin.dync;

public class DyncPluginUtil
{
	/** The installed web-page plugin's version, as PluginVersion gives it. */
	public static int getVersionCode()
	{
		return PluginVersion.getVersionCode();
	}
}
