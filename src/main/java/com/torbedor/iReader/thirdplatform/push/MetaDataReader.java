package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataReader
{
	public static String getMetaData(String key)
	{
		return readMetaData(APP.getAppContext(), key);
	}

	/** The value under key, or null. */
	public static String readMetaData(Context context, String key)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
