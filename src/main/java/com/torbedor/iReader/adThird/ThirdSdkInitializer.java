package com.torbedor.iReader.adThird;

import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.MetaDataReader;
import com.umeng.commonsdk.UMConfigure;

/**
 * Sets up the Umeng common SDK once, from the manifest's app key, channel and message secret.
 */
public class ThirdSdkInitializer
{
	private static boolean sInited;

	public static synchronized void init(Context context)
	{
		if (sInited) return;
		UMConfigure.init(context, MetaDataReader.readMetaData(context, "UMENG_APPKEY"),
				MetaDataReader.readMetaData(context, "channel"), UMConfigure.DEVICE_TYPE_PHONE,
				MetaDataReader.readMetaData(context, "UMENG_MESSAGE_SECRET"));
		sInited = true;
	}
}
