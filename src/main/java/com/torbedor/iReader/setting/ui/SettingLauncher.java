package com.torbedor.iReader.setting.ui;

import android.app.Activity;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Opens the settings page.
 */
public class SettingLauncher
{
	public static void launch(Activity activity)
	{
		DynamicPluginLauncher.startFragment(activity, DynamicPluginLauncher.buildFragmentUrl("FragmentSetting"), null);
	}
}
