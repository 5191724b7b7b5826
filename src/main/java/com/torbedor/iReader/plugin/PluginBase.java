package com.torbedor.iReader.plugin;

/**
 * What the app asks of a plugin: whether it is installed, and its version.
 */
public interface PluginBase
{
	boolean isInstall(double minVersion, boolean checkFile);

	double getCurrVersion();

	boolean hasUpdate(double version);
}
