package com.torbedor.iReader.app;

/**
 * Build constants (channel, version) and the current network type.
 */
public class Device
{
	public static final String CHANNEL_ID = "100001";
	public static String channelId = CHANNEL_ID;
	public static final String APP_UPDATE_VERSION = "1.0.0";
	// Channels listed in the hw_fix_notification_style_channel string get the notification fix.
	public static String notificationStyleKey = CHANNEL_ID;

	/**
	 * -1 offline, 1 Wi-Fi or ethernet, 3 mobile or other.
	 */
	public static int getNetType()
	{
		return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
	}

	public static int getNetworkType()
	{
		return getNetType();
	}
}
