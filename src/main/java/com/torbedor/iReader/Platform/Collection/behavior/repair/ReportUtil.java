package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Device id and request signing for report uploads.
 */
public class ReportUtil
{
	public static String getDeviceId(Context context)
	{
		return DeviceInfor.getDeviceId();
	}

	/** MD5 of the parameters sorted by name ("a=1&b=2"), salted with the key. */
	public static String sign(Map<String, String> params, String key)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet())
		{
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		sb.append(key);
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
