package com.torbedor.iReader.tools.statusbar.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status bar icons on ColorOS before Android 6, through its own system UI flag; false
 * elsewhere.
 */
public class ColorOsStatusBarHelper
{
	private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;

	private static boolean isColorOs()
	{
		return "oppo".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static boolean setStatusBarLightMode(Activity activity, boolean dark)
	{
		return activity != null && setStatusBarLightMode(activity.getWindow().getDecorView(), dark);
	}

	public static boolean setStatusBarLightMode(View view, boolean dark)
	{
		if (view == null || !isColorOs()) return false;
		int flags = view.getSystemUiVisibility();
		view.setSystemUiVisibility(dark ? flags | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT : flags & ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT);
		return true;
	}
}
