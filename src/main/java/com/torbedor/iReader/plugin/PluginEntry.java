package com.torbedor.iReader.plugin;

/**
 * A plugin asked after by name: answers as the plugin PluginFactory makes for that name.
 */
public class PluginEntry implements PluginBase
{
	private final AbsPlugin mPlugin;

	public PluginEntry(String name)
	{
		mPlugin = PluginFactory.createPlugin(name);
	}

	@Override
	public boolean isInstall(double minVersion, boolean checkFile)
	{
		return mPlugin.isInstall(minVersion, checkFile);
	}

	@Override
	public double getCurrVersion()
	{
		return mPlugin.getCurrVersion();
	}

	@Override
	public boolean hasUpdate(double version)
	{
		return mPlugin.hasUpdate(version);
	}
}
