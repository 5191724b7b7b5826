package com.torbedor.iReader.tools.statusbar.impl;

import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * Dark status bar icons on ROMs whose window offers a status bar icon tint method; false
 * elsewhere.
 */
public class StatusBarTintHelper
{
	public static boolean setStatusBarLightMode(Window window, boolean dark)
	{
		if (window == null) return false;
		try
		{
			Method tint = window.getClass().getMethod("setStatusBarIconDark", boolean.class);
			tint.invoke(window, dark);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static boolean setStatusBarLightMode(View view, boolean dark)
	{
		return false;
	}
}
