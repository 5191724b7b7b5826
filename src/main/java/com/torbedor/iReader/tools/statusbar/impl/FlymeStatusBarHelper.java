package com.torbedor.iReader.tools.statusbar.impl;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Dark status bar icons on Flyme, through the layout parameters' vendor flags; false elsewhere.
 */
public class FlymeStatusBarHelper
{
	private static boolean apply(WindowManager.LayoutParams params, boolean dark)
	{
		try
		{
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field vendorFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			vendorFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = vendorFlags.getInt(params);
			vendorFlags.setInt(params, dark ? value | bit : value & ~bit);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static boolean setStatusBarLightMode(Window window, boolean dark)
	{
		if (window == null) return false;
		WindowManager.LayoutParams params = window.getAttributes();
		if (!apply(params, dark)) return false;
		window.setAttributes(params);
		return true;
	}

	public static boolean setStatusBarLightMode(WindowManager windowManager, WindowManager.LayoutParams params, View view, boolean dark)
	{
		if (params == null || !apply(params, dark)) return false;
		windowManager.updateViewLayout(view, params);
		return true;
	}
}
