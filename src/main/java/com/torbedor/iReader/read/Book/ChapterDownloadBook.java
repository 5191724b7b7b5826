package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.TtsNew.download.ChapterDownloader;
import com.torbedor.iReader.tools.FILE;

/**
 * A book whose chapters are downloaded one by one (chapter files numbered from 1).
 */
public class ChapterDownloadBook extends BookContext
{
	public ChapterDownloadBook(BookItem bookItem)
	{
		super(bookItem);
	}

	/** Whether the chapter at this index (from 0) is on disk. */
	public boolean isChapterDownloaded(int index)
	{
		return FILE.isExist(ChapterDownloader.getChapterPath(mBookItem.mBookID, index + 1));
	}
}
