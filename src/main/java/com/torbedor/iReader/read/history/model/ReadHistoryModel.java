package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.app.URL;

/**
 * One entry of the reading and listening history.
 */
public class ReadHistoryModel
{
	/** types of audio: album and listened book */
	private static final int TYPE_ALBUM = 26;
	private static final int TYPE_TING  = 27;

	public String  bookId;
	public String  bookName;
	public String  bookPath;
	/** position in the book where reading stopped */
	public String  readposition;
	public int     chapIndex;
	public int     type;
	/** last read or listen time in ms */
	public long    updateTime;
	/** "true" when the book was last being read aloud */
	public String  isLastReadStatusTTS;
	public boolean isDowning;
	/** place in the list, for events */
	public String  position;
	public int     mDbPosition;

	public boolean isTingOrAlbum()
	{
		return type == TYPE_ALBUM || type == TYPE_TING;
	}

	/**
	 * bookId as a number, 0 when it is not one.
	 */
	public int getBookIdInt()
	{
		try
		{
			return Integer.parseInt(bookId);
		} catch (Exception e)
		{
			return 0;
		}
	}

	public String getBookCover()
	{
		return URL.URL_COVER_DOWNLOAD + bookId;
	}

	public String getItemId()
	{
		return bookId;
	}

	public String getItemType()
	{
		return isTingOrAlbum() ? "album" : "book";
	}

	public String getShowLocation()
	{
		return "阅读记录";
	}

	@Override
	public String toString()
	{
		return "ReadHistoryModel{bookId=" + bookId + ", bookName=" + bookName + ", type=" + type + ", bookPath=" + bookPath
				+ ", readposition=" + readposition + ", chapIndex=" + chapIndex + ", updateTime=" + updateTime + "}";
	}
}
