package com.torbedor.iReader.tools.statusbar.impl;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Dark status bar icons on MIUI, through the window's extra flags; false elsewhere.
 */
public class MiuiStatusBarHelper
{
	private static int darkFlag()
	{
		try
		{
			Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			return params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
		}
		catch (Throwable e)
		{
			return 0;
		}
	}

	public static boolean setStatusBarLightMode(Window window, boolean dark)
	{
		int flag = darkFlag();
		if (window == null || flag == 0) return false;
		try
		{
			Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
			setExtraFlags.invoke(window, dark ? flag : 0, flag);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static boolean setStatusBarLightMode(WindowManager windowManager, WindowManager.LayoutParams params, View view, boolean dark)
	{
		int flag = darkFlag();
		if (params == null || flag == 0) return false;
		try
		{
			java.lang.reflect.Field extraFlags = params.getClass().getField("extraFlags");
			int value = extraFlags.getInt(params);
			extraFlags.setInt(params, dark ? value | flag : value & ~flag);
			windowManager.updateViewLayout(view, params);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
}
