package com.torbedor.iReader.bookshelf.window;

import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import fendevia.breakpay.BreakPayHelper;

/**
 * The windows shown over the shelf when it comes into view: the saved pay reminder from a push.
 */
public class ShelfWindowManager
{
	private static final ShelfWindowManager sInstance = new ShelfWindowManager();

	public static ShelfWindowManager getInstance()
	{
		return sInstance;
	}

	public void refresh()
	{
		BreakPayHelper.showBreakPayDialog(BookShelfFragment.class.getSimpleName());
	}

	public void onShelfResume()
	{
		refresh();
	}
}
