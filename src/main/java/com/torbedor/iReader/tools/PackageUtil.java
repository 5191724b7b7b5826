package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Other apps on the device: whether one is installed, and starting it.
 */
public class PackageUtil
{
	/** Whether the package is installed at minVersion (its version code) or later. */
	public static boolean isInstalled(Context context, String packageName, int minVersion)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info != null && info.versionCode >= minVersion;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Starts the package's launcher activity, handing it the data as the extra "data". */
	public static boolean launchApp(Activity activity, String packageName, String data)
	{
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
		{
			return false;
		}
		intent.putExtra("data", data);
		activity.startActivity(intent);
		return true;
	}
}
