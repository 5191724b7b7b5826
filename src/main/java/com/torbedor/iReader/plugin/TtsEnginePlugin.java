package com.torbedor.iReader.plugin;

/**
 * The speech plug-in ("plugin_tts") as the app asks after it. The plug-in is not part of this
 * program; Android's built-in TextToSpeech reads aloud instead, so it answers as installed at the
 * version the player needs, with no update.
 */
public class TtsEnginePlugin extends AbsPlugin
{
	public static final String NAME = "plugin_tts";
	public static final double BUILT_IN_VERSION = 42.0;

	public TtsEnginePlugin()
	{
		super(NAME);
	}

	@Override
	public boolean isInstall(double minVersion, boolean checkFile)
	{
		return minVersion <= BUILT_IN_VERSION;
	}

	@Override
	public double getCurrVersion()
	{
		return BUILT_IN_VERSION;
	}

	@Override
	public boolean hasUpdate(double newestVersion)
	{
		return false;
	}
}
