package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.TtsNew.download.ChapterDownloader;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Offline download of an online book's chapters, one after the other (chapters the server does
 * not give, such as unbought ones, end the run). Listeners hear each chapter and the end.
 */
public class EBK3ChapDownloadKey
{
	private static final EBK3ChapDownloadKey sInstance = new EBK3ChapDownloadKey();

	private final HashSet<String> mRunning = new HashSet<>();
	private final ArrayList<Ebk3DownloadListener> mListeners = new ArrayList<>();

	public static EBK3ChapDownloadKey getInstance()
	{
		return sInstance;
	}

	public void addListener(Ebk3DownloadListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public boolean isDownloading(String file)
	{
		return mRunning.contains(file);
	}

	public void cancel(String file)
	{
		mRunning.remove(file);
	}

	/** Chapters start..count (numbered from 1) of the book in file. */
	public void startDownload(int bookId, int start, String file, int count)
	{
		ChapterDownloader downloader = ChapterDownloader.create(BookContext.create(file));
		if (downloader == null || start > count || !mRunning.add(file))
		{
			return;
		}
		next(downloader, bookId, start, start, file, count);
	}

	private void next(final ChapterDownloader downloader, final int bookId, final int start, final int chapter,
			final String file, final int count)
	{
		if (!mRunning.contains(file))
		{
			return;
		}
		downloader.downloadChapter(bookId, chapter, false, new ChapterDownloader.ChapterDownloadListener()
		{
			@Override
			public void onComplete(int id, int chapterId)
			{
				boolean last = chapter >= count;
				notifyProgress(chapter, start, count, last);
				if (last)
				{
					mRunning.remove(file);
				}
				else
				{
					next(downloader, bookId, start, chapter + 1, file, count);
				}
			}

			@Override
			public void onNetError()
			{
				mRunning.remove(file);
				notifyProgress(chapter - 1, start, count, true);
			}

			@Override
			public void onFail(int chapterId, String message, Object data)
			{
				mRunning.remove(file);
				notifyProgress(chapter - 1, start, count, true);
			}

			@Override
			public void onFinish()
			{
				onFail(chapter, null, null);
			}
		});
	}

	private void notifyProgress(int current, int start, int end, boolean success)
	{
		Ebk3Progress progress = new Ebk3Progress();
		progress.current = current;
		progress.start = start;
		progress.index = end;
		for (Ebk3DownloadListener listener : new ArrayList<>(mListeners))
		{
			listener.onEventProgress(progress, success);
		}
	}
}
