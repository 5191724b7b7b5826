package com.torbedor.iReader.cache.extend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * How good the network is for loading images: 1 slow or none, 2 fast mobile (4G/5G), 3 Wi-Fi or
 * Ethernet.
 */
public class NetworkTypeHelper
{
	public static final int TYPE_SLOW   = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_WIFI   = 3;

	public static int getNetworkType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return TYPE_SLOW;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			return TYPE_WIFI;
		}
		int subtype = info.getSubtype();
		if (subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR)
		{
			return TYPE_MOBILE;
		}
		return TYPE_SLOW;
	}
}
