package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

/**
 * Where DRM tokens and keys are kept: per book, and per chapter of a serialized book.
 */
public class DrmPath
{
	private static String dir(int bookId)
	{
		return PATH.getSerializedEpubBookDir(bookId) + "drm/";
	}

	public static String getChapterTokenPath(int bookId, int chapterId)
	{
		return dir(bookId) + chapterId + ".token";
	}

	public static String getChapterKeyPath(int bookId, int chapterId)
	{
		return dir(bookId) + chapterId + ".key";
	}

	public static String getBookTokenPath(int bookId)
	{
		return dir(bookId) + "book.token";
	}

	public static String getBookKeyPath(int bookId)
	{
		return dir(bookId) + "book.key";
	}
}
