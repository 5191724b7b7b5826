package com.torbedor.iReader.read.Book;

/**
 * One row of the shelf book table (see DBAdapter).
 */
public class BookItem
{
	/** Row id (_id); 0 until the book is inserted. */
	public long   mID;
	public String mName;
	/** Full path of the book file. */
	public String mFile;
	/** Online book id, 0 for a local file. */
	public int    mBookID;
	public int    mType;
	public int    mDownTotalSize;
	public int    mNewChapCount;
	public int    mTotalChapCount;
	/** 1 when the book is finished. */
	public int    mBookOverStatus;
	public int    mChapterCount;
	public String mReadPosition;
	public int    mBookSrc;
	/** Full pinyin of the name. */
	public String mPinYinAll;

	public BookItem()
	{
	}

	public void setFileName(String fileName)
	{
		mFile = fileName;
	}
}
