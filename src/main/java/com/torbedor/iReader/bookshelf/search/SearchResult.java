package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a shelf search, read from its cursor.
 */
public class SearchResult
{
	private final Cursor mCursor;

	public SearchResult(Cursor cursor)
	{
		mCursor = cursor;
	}

	/** The books of the cursor's rows, each with its pinyin initials. */
	public List<BookshelfItem> parseCursor()
	{
		List<BookshelfItem> items = new ArrayList<BookshelfItem>();
		if (mCursor == null)
		{
			return items;
		}
		mCursor.moveToPosition(-1);
		while (mCursor.moveToNext())
		{
			BookItem book = new BookItem();
			book.mID = mCursor.getLong(mCursor.getColumnIndex(DBAdapter.K_ID));
			book.mName = mCursor.getString(mCursor.getColumnIndex(DBAdapter.K_NAME));
			book.mFile = mCursor.getString(mCursor.getColumnIndex(DBAdapter.K_PATH));
			book.mBookID = mCursor.getInt(mCursor.getColumnIndex(DBAdapter.K_BOOKID));
			book.mType = mCursor.getInt(mCursor.getColumnIndex(DBAdapter.K_TYPE));
			book.mBookOverStatus = mCursor.getInt(mCursor.getColumnIndex(DBAdapter.K_BOOKOVERSTATUS));
			book.mPinYinAll = mCursor.getString(mCursor.getColumnIndex(DBAdapter.K_EXT_TXT3));
			BookshelfItem item = new BookshelfItem(book);
			item.pinYin = mCursor.getString(mCursor.getColumnIndex(DBAdapter.K_PINYIN));
			items.add(item);
		}
		return items;
	}

	public List<BookshelfItem> toItemList(List<BookshelfItem> items)
	{
		return new ArrayList<BookshelfItem>(items);
	}
}
