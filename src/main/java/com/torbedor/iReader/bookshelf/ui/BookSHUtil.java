package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Bookshelf view helpers.
 */
public class BookSHUtil
{
	public static void removeFromParent(View view)
	{
		if (view != null && view.getParent() instanceof ViewGroup)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
