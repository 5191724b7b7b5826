package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shelf settings keys and view helpers.
 */
public class BookSHUtil
{
	/** SPHelperTemp bits: 1 << 0 folders' pinyin filled, 1 << 4 books' pinyin filled. */
	public static final String SP_KEY_PINYIN_FLAGS = "shelf_pinyin_flags";

	public static void removeFromParent(View view)
	{
		if (view != null && view.getParent() instanceof ViewGroup)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
