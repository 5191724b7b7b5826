// Stand-in for the Umeng common SDK's setup: it keeps the app key, channel and push secret that
// the push SDK stand-in needs.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure
{
	public static final int DEVICE_TYPE_PHONE = 1;

	private static String sAppKey;
	private static String sChannel;
	private static String sPushSecret;

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret)
	{
		sAppKey = appKey;
		sChannel = channel;
		sPushSecret = pushSecret;
	}

	public static boolean isInit()
	{
		return sAppKey != null && sAppKey.length() > 0;
	}

	public static String getAppKey()
	{
		return sAppKey;
	}

	public static String getChannel()
	{
		return sChannel;
	}

	public static String getPushSecret()
	{
		return sPushSecret;
	}
}
