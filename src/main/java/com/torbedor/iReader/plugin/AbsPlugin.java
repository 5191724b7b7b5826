package com.torbedor.iReader.plugin;

/**
 * A plugin known by its name. Plugins are not part of this program, so none is ever installed.
 */
public abstract class AbsPlugin implements PluginBase
{
	protected final String mName;

	public AbsPlugin(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * Whether the plugin is installed at minVersion or later; checkFile also asks for its files to
	 * be present.
	 */
	public boolean isInstall(double minVersion, boolean checkFile)
	{
		return false;
	}

	/**
	 * The installed version, 0 when not installed.
	 */
	public double getCurrVersion()
	{
		return 0.0;
	}

	/**
	 * Whether an installed plugin is older than newestVersion.
	 */
	public boolean hasUpdate(double newestVersion)
	{
		return isInstall(0.0, false) && newestVersion > getCurrVersion();
	}
}
