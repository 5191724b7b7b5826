package com.torbedor.iReader.tools;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil
{
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	public static boolean isSdcardAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * At least 10 MiB free on the external storage.
	 */
	public static boolean hasMinFreeSpace()
	{
		if (!isSdcardAvailable())
		{
			return false;
		}
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() >= MIN_FREE_SPACE;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * The external storage root, ending with a separator.
	 */
	public static String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getStoragePath()
	{
		return getSdcardPath();
	}
}
