package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.batch.model.DownloadData;

/**
 * One chapter of an audio book (album).
 */
public class ChapterBean extends DownloadData
{
	public int     mBookId;
	public int     mChapterId;
	public int     mType;
	public String  mBookName;
	public String  mChapterName;
	/** length in milliseconds */
	public int     mDuration;
	/** file size in bytes, as text */
	public String  mSize;
	/** the chapter's audio file on the server */
	public String  mUrl;
	public boolean mIsFree;

	public String getBookId()
	{
		return String.valueOf(mBookId);
	}

	public int getChapterId()
	{
		return mChapterId;
	}

	public int getType()
	{
		return mType;
	}
}
