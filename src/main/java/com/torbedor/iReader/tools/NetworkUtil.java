package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.Device;

public class NetworkUtil
{
	public static boolean isNetInvalid()
	{
		return Device.getNetType() == -1;
	}

	public static boolean isNetworkUnavailable()
	{
		return isNetInvalid();
	}
}
