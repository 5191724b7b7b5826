package com.torbedor.iReader.tools;

import android.os.Build;

public class ThemeUtil
{
	/**
	 * Below Android 6 the status bar icons can't be made dark, so a light theme needs a darker
	 * cover under the status bar to keep them readable.
	 */
	public static boolean needAddStatusCover()
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}
}
