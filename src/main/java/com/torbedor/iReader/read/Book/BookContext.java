package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.FILE;

/**
 * An open book: its shelf row and what is known of its chapters.
 */
public class BookContext
{
	protected BookItem mBookItem;

	public BookContext(BookItem bookItem)
	{
		mBookItem = bookItem;
	}

	/**
	 * The book at this path, from its shelf row or else from the file. Null for an empty path or a
	 * file that is neither on disk nor on the shelf.
	 */
	public static BookContext create(String bookPath)
	{
		if (TextUtils.isEmpty(bookPath))
		{
			return null;
		}
		BookItem item = DBAdapter.getInstance().queryBook(bookPath);
		if (item == null)
		{
			if (!FILE.isExist(bookPath))
			{
				return null;
			}
			item = new BookItem();
			item.mFile = bookPath;
			item.mName = FILE.getNameNoPostfix(bookPath);
		}
		return new BookContext(item);
	}

	public BookItem getBookItem()
	{
		return mBookItem;
	}

	public int getChapterCount()
	{
		return mBookItem.mChapterCount;
	}
}
