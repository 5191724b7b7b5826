package com.torbedor.iReader.idea;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.ParagraphIdeaGroup;
import com.torbedor.iReader.idea.bean.PercentIdeaStats;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The reader's access to the comments (ideas) of an open book: per chapter it loads the counts
 * of both kinds, then gives the number on a paragraph or a percent range and loads their lists a
 * page at a time. The user's own notes come in through the paragraph group (highlights) and the
 * percent ideas table.
 */
public class IdeaLoader
{
	public static final int PAGE_SIZE = 20;

	/** A page of ideas: success, the page's ideas, its index, the group's total, whether it is the last. */
	public interface IdeaLoadListener
	{
		void onResult(boolean success, ArrayList<IdeaItem> list, int pageIndex, int total, boolean isLast);

		default void onLoaded(boolean success, ArrayList<IdeaItem> list, int pageIndex, int total, boolean isLast)
		{
			onResult(success, list, pageIndex, total, isLast);
		}
	}

	private final TreeSet<String> mDeleted = new TreeSet<String>();
	private final ParagraphIdeaFetcher mParagraphFetcher;
	private final PercentIdeaFetcher mPercentFetcher;

	public IdeaLoader(BookItem book, ParagraphIdeaGroup highLights)
	{
		mParagraphFetcher = new ParagraphIdeaFetcher(book, mDeleted);
		mParagraphFetcher.setParagraphGroup(highLights == null ? new ParagraphIdeaGroup() : highLights);
		mPercentFetcher = new PercentIdeaFetcher(book, mDeleted);
		mPercentFetcher.setPercentGroup(new PercentIdeaStats(PercentIdeaDAO.getInstance().queryMap(book.mID)));
	}

	/** Loads the chapter's paragraph and percent counts; done runs once both are in. */
	public void loadNum(int chapterId, final Runnable done)
	{
		final int[] left = {2};
		Runnable one = new Runnable()
		{
			@Override
			public void run()
			{
				if (--left[0] == 0 && done != null)
				{
					done.run();
				}
			}
		};
		mParagraphFetcher.loadNum(chapterId, one);
		mPercentFetcher.loadNum(chapterId, one);
	}

	public int getParagraphNum(int chapterId, Double paragraphId, BookHighLight highLight)
	{
		return mParagraphFetcher.getNum(chapterId, paragraphId, highLight);
	}

	/** Ideas in (start, end] of the chapter, both fractions of it. */
	public int getPercentNum(int chapterId, Double start, Double end)
	{
		return mPercentFetcher.getNum(chapterId, end, start);
	}

	public void loadParagraphList(int chapterId, Double paragraphId, BookHighLight highLight, int pageIndex, IdeaLoadListener listener)
	{
		mParagraphFetcher.loadList(chapterId, paragraphId, highLight, pageIndex, PAGE_SIZE, deletedUuids(), listener);
	}

	public void loadPercentList(int chapterId, Double start, Double end, int pageIndex, IdeaLoadListener listener)
	{
		mPercentFetcher.loadList(chapterId, end, start, pageIndex, PAGE_SIZE, deletedUuids(), listener);
	}

	/** The paragraph's ideas as last stored from the server (for use without the network). */
	public ArrayList<IdeaItem> getStoredParagraphList(int chapterId, Double paragraphId, BookHighLight highLight)
	{
		return mParagraphFetcher.getServerList(chapterId, paragraphId, highLight);
	}

	/** The user deleted this idea: it is left out of what is loaded from now on. */
	public void onIdeaDeleted(String unique)
	{
		mDeleted.add(unique);
	}

	private String deletedUuids()
	{
		StringBuilder sb = new StringBuilder();
		for (String unique : mDeleted)
		{
			sb.append(sb.length() > 0 ? "," : "").append(unique);
		}
		return sb.toString();
	}

	public void exit()
	{
		mParagraphFetcher.exit();
		mPercentFetcher.exit();
	}
}
