package com.torbedor.iReader.voice.entity;

/**
 * One chapter of an audio book (album).
 */
public class ChapterBean
{
	public int     mBookId;
	public int     mChapterId;
	public int     mType;
	public String  mBookName;
	public String  mChapterName;
	/** length in seconds */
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
}
