package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;

/**
 * Opens a main tab by its name: "bookshelf", "bookstore", "welfare" or "mine".
 */
public class BookshelfNavigator
{
	public static void openTab(Activity activity, String tabName)
	{
		ActivityBookShelf.openTab(activity, tabName);
	}
}
