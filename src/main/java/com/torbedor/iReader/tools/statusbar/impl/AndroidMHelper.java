package com.torbedor.iReader.tools.statusbar.impl;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark status bar icons through the system flag of Android 6 and later.
 */
public class AndroidMHelper
{
	public static boolean setStatusBarLightMode(Window window, boolean dark)
	{
		return window != null && setStatusBarLightMode(window.getDecorView(), dark);
	}

	public static boolean setStatusBarLightMode(View view, boolean dark)
	{
		if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
		int flags = view.getSystemUiVisibility();
		flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		view.setSystemUiVisibility(flags);
		return true;
	}
}
