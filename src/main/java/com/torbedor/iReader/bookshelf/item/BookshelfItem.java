package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * One book as the shelf shows it.
 */
public class BookshelfItem
{
	/** Online book id as text, "0" for a local file. */
	public String bookId;
	public String name;
	public String bookName;
	public String cover;
	public String author;
	public String category;
	public String intro;
	/** Pinyin initials of the name, upper case. */
	public String pinYin;
	/** Full pinyin of the name, upper case. */
	public String extTxt3;
	private int   bookOverStatus;

	public BookshelfItem(BookItem book)
	{
		bookId = String.valueOf(book.mBookID);
		name = book.mName;
		bookName = book.mName;
		cover = BookshelfManager.getCoverUrl(book.mFile, book.mBookID);
		extTxt3 = book.mPinYinAll;
		bookOverStatus = book.mBookOverStatus;
	}

	public boolean isFinished()
	{
		return bookOverStatus == 1;
	}
}
