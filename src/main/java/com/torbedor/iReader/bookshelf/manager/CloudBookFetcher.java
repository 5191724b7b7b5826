package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;

/**
 * Opens a shelf book whose file is not on this device (a cloud book) by its online id.
 */
public class CloudBookFetcher
{
	public void fetch(BookshelfItem item)
	{
		if (item == null || TextUtils.isEmpty(item.bookId))
		{
			return;
		}
		try
		{
			int bookId = Integer.parseInt(item.bookId);
			if (bookId > 0)
			{
				BookReaderEntrance.openBook(bookId, null);
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	public void openCloudBook(BookshelfItem item)
	{
		fetch(item);
	}
}
