/*
 * Stand-in for the native layout engine: the marks shown on the page (here the bookmarks).
 */
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

public class HighLighter
{
	private final LayoutCore mCore;
	private ArrayList<BookMark> mBookMarks = new ArrayList<BookMark>();
	private boolean mBookMarkAniming;

	public HighLighter(LayoutCore core)
	{
		mCore = core;
	}

	public boolean getBookMarkAniming()
	{
		return mBookMarkAniming;
	}

	public void setBookMarkAniming(boolean animing)
	{
		mBookMarkAniming = animing;
	}

	public ArrayList<BookMark> getBookMarks()
	{
		return mBookMarks;
	}

	public void setBookMarks(ArrayList<BookMark> bookMarks)
	{
		mBookMarks = bookMarks == null ? new ArrayList<BookMark>() : bookMarks;
	}

	public boolean currPageIsHasBookMark()
	{
		for (BookMark mark : mBookMarks)
		{
			if (mCore.isPositionInCurPage(mark.mPositon))
				return true;
		}
		return false;
	}
}
