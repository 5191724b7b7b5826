package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Opens a link handed back by a web page: over the current screen, or over the launcher.
 */
public class EntranceRouter
{
	/** Opens the link through the router, which picks the screen; the flag is not needed there. */
	public static boolean openUrl(Activity activity, String url, boolean flag)
	{
		return DynamicPluginLauncher.startActivityOrFragment(activity, url, null);
	}

	/** Brings the launcher up (on the named tab, if one is given), then opens the link over it. */
	public static boolean openMainUrl(Activity activity, String url, String tab)
	{
		ActivityBookShelf.openTab(activity, TextUtils.isEmpty(tab) ? ActivityBookShelf.TABS[0] : tab);
		return DynamicPluginLauncher.startActivityOrFragment(activity, url, null);
	}
}
