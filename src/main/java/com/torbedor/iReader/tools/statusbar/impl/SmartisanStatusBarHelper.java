package com.torbedor.iReader.tools.statusbar.impl;

import android.os.Build;

/**
 * Smartisan OS: its status bar takes the Android 6 light flag.
 */
public class SmartisanStatusBarHelper
{
	public static boolean isSupported()
	{
		return "smartisan".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
