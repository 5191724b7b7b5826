package com.torbedor.iReader.bookshelf.ui;

/**
 * Shelf settings keys.
 */
public class BookSHUtil
{
	/** SPHelperTemp bits: 1 << 0 folders' pinyin filled, 1 << 4 books' pinyin filled. */
	public static final String SP_KEY_PINYIN_FLAGS = "shelf_pinyin_flags";
}
