package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/**
 * The main page's tabs, as the web pages are told them.
 */
public class MainTabConfig
{
	public static String getTabParams()
	{
		return "tabs=" + TextUtils.join(",", ActivityBookShelf.TABS);
	}
}
