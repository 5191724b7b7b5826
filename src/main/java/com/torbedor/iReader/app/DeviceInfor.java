package com.torbedor.iReader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device facts: model, screen width, network type and the app's own device id.
 */
public class DeviceInfor
{
	private static final int NET_NONE = -1;
	private static final int NET_WIFI = 1;
	private static final int NET_MOBILE = 3;

	public static String mModelNumber = Build.MODEL;

	private static final String PREF_NAME = "device_infor";
	private static final String KEY_DEVICE_ID = "device_id";

	private static volatile int sLastNetType = Integer.MIN_VALUE;
	private static String sDeviceId;

	public static int DisplayWidth()
	{
		return APP.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Reads the network type now: -1 offline, 1 Wi-Fi or ethernet, 3 mobile or other.
	 */
	public static int getNetTypeImmediately(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		int type;
		if (info == null || !info.isConnected())
		{
			type = NET_NONE;
		}
		else if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			type = NET_WIFI;
		}
		else
		{
			type = NET_MOBILE;
		}
		sLastNetType = type;
		return type;
	}

	/**
	 * The type last read, or a fresh read if there is none yet.
	 */
	public static int getLastNetType(Context context)
	{
		int type = sLastNetType;
		return type == Integer.MIN_VALUE ? getNetTypeImmediately(context) : type;
	}

	/**
	 * Like getNetTypeImmediately, but a mobile network gives its generation: 2, 3, 4 or 5
	 * (3 when unknown).
	 */
	public static int getNetAndApnType(Context context)
	{
		int type = getNetTypeImmediately(context);
		if (type != NET_MOBILE)
		{
			return type;
		}
		NetworkInfo info = getActiveNetwork(context);
		if (info == null)
		{
			return NET_MOBILE;
		}
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			case TelephonyManager.NETWORK_TYPE_NR:
				return 5;
			default:
				return NET_MOBILE;
		}
	}

	/**
	 * A random id made on first use and kept in preferences; it says nothing about the hardware.
	 */
	public static synchronized String getDeviceId()
	{
		if (sDeviceId != null)
		{
			return sDeviceId;
		}
		Context context = APP.getAppContext();
		if (context == null)
		{
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null || id.length() == 0)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		sDeviceId = id;
		return id;
	}

	private static NetworkInfo getActiveNetwork(Context context)
	{
		if (context == null)
		{
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return null;
		}
		try
		{
			return manager.getActiveNetworkInfo();
		}
		catch (SecurityException e)
		{
			return null;
		}
	}
}
