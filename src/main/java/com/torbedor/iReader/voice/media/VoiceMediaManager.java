package com.torbedor.iReader.voice.media;

import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the audio books played: the chapter each was left at and whether it was listened
 * to the end (status 3).
 */
public class VoiceMediaManager
{
	public static final int STATUS_FINISHED = 3;

	private static VoiceMediaManager sInstance;

	private final Map<Integer, Integer>     mBookStatus = new HashMap<>();
	private final Map<Integer, ChapterBean> mChapters   = new HashMap<>();

	public static synchronized VoiceMediaManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new VoiceMediaManager();
		}
		return sInstance;
	}

	public int getBookStatus(int bookId)
	{
		Integer status = mBookStatus.get(bookId);
		return status == null ? 0 : status;
	}

	public void setBookStatus(int bookId, int status)
	{
		mBookStatus.put(bookId, status);
	}

	public void setChapter(ChapterBean chapter)
	{
		mChapters.put(chapter.mBookId, chapter);
	}

	/**
	 * The chapter the book was left at: the one played in this run, else the saved last task.
	 */
	public ChapterBean getChapterByBookId(int bookId)
	{
		ChapterBean chapter = mChapters.get(bookId);
		if (chapter == null)
		{
			Bundle last = PluginRely.getLastPlayTasker(bookId);
			if (last != null)
			{
				chapter = new ChapterBean();
				chapter.mBookId = bookId;
				chapter.mChapterId = last.getInt("mChapterId", -1);
				chapter.mChapterName = last.getString("mChapterName");
				chapter.mBookName = last.getString("mBookName");
				chapter.mType = last.getInt("mType");
			}
		}
		return chapter;
	}

	public boolean isChapterFree(ChapterBean chapter)
	{
		return chapter != null && chapter.mIsFree;
	}
}
