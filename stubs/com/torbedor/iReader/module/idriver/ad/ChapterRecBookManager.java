/*
 * Stand-in for the ad module's chapter-end book recommendations (not part of this program): it
 * notes the books added to the shelf so no recommendation offers them again.
 */
package com.torbedor.iReader.module.idriver.ad;

import java.util.HashSet;

public class ChapterRecBookManager
{
	private static final ChapterRecBookManager sInstance = new ChapterRecBookManager();

	private final HashSet<Integer> mInShelf = new HashSet<Integer>();

	public static ChapterRecBookManager getInstance()
	{
		return sInstance;
	}

	public void fixAddShelf(int bookId, boolean added)
	{
		if (added)
		{
			mInShelf.add(bookId);
		}
		else
		{
			mInShelf.remove(bookId);
		}
	}
}
