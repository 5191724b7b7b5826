package com.torbedor.iReader.plugin;

/**
 * Which plugins are installed: what each plugin itself answers (none of the downloadable plugins
 * is part of this program).
 */
public class PluginInstaller
{
	private static final PluginInstaller sInstance = new PluginInstaller();

	public static PluginInstaller getInstance()
	{
		return sInstance;
	}

	public boolean isInstalledPlugin(AbsPlugin plugin)
	{
		return plugin != null && plugin.isInstall(0.0, false);
	}
}
