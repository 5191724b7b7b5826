package com.torbedor.iReader.read.Book;

/**
 * A bookmark: a position in a book, with the start of the text there.
 */
public class BookMark
{
	/** Row id; 0 until stored. */
	public long   mID;
	/** Shelf row id of the book (BookItem.mID). */
	public long   mBookID;
	/** Path of the book file the mark belongs to. */
	public String mBookPath;
	public String mPositon;
	public String mSummary;
	public long   mDate;
}
