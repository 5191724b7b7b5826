package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen: the book it was opened with (extras "bookId", "FilePath") and the chapter
 * shown.
 */
public class Activity_BookBrowser_TXT extends ActivityBase
{
	public static final String KEY_BOOK_PATH = "FilePath";
	public static final String KEY_CHAP_INDEX = "chapIndex";
	public static final String KEY_READ_POSITION = "readPosition";
	private int mBookId;
	private String mFilePath;
	private String mBookName;
	private String mChapterName;
	private int mChapterIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mBookId = extras.getInt("bookId");
			mFilePath = extras.getString("FilePath");
		}
	}

	public int getBookId()
	{
		return mBookId;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public String getBookName()
	{
		return mBookName;
	}

	public String getChapterName()
	{
		return mChapterName;
	}

	public int getChapterIndex()
	{
		return mChapterIndex;
	}
}
