package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A shelf book whose chapter updates are checked.
 */
public class BookUpdateItem
{
	public BookItem mBookItem;
	public int      mBookId;
	public String   mName;
	public String   mFile;
	public int      mType;
	public int      mChapterCount;

	public BookUpdateItem(BookItem book)
	{
		mBookItem = book;
		mBookId = book.mBookID;
		mName = book.mName;
		mFile = book.mFile;
		mType = book.mType;
		mChapterCount = book.mChapterCount;
	}
}
