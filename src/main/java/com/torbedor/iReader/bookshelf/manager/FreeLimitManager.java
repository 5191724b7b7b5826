package com.torbedor.iReader.bookshelf.manager;

import java.util.HashSet;
import java.util.Set;

/**
 * The book ids currently free for a limited time.
 */
public class FreeLimitManager
{
	private static final FreeLimitManager sInstance = new FreeLimitManager();

	private final Set<String> mBookIds = new HashSet<String>();

	public static FreeLimitManager getInstance()
	{
		return sInstance;
	}

	public synchronized boolean isFreeLimit(String bookId)
	{
		return mBookIds.contains(bookId);
	}
}
