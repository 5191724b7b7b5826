package com.torbedor.iReader.read.Config;

/**
 * Changes the configuration the way a user action does: saves it and tells the current screen.
 */
public class ConfigChanger
{
	/** what of the message sent to the current screen after the night mode changed; obj Boolean */
	public static final int MSG_NIGHT_MODE_CHANGED = 910029;

	/**
	 * Turns night mode on or off. notify also sends MSG_NIGHT_MODE_CHANGED to the current screen.
	 */
	public void enableNightMode(boolean enable, boolean notify)
	{
		ConfigMgr.getInstance().getGeneralConfig().enableNight(enable);
		if (notify)
		{
			com.torbedor.iReader.app.APP.sendMessage(MSG_NIGHT_MODE_CHANGED, enable);
		}
	}

	/**
	 * Turns the personalised recommendations on or off.
	 */
	public void enableRecommend(boolean enable)
	{
		ConfigMgr.getInstance().getGeneralConfig().enableRecommend(enable);
	}
}
