/*
 * Stand-in for the native layout engine: what the engine reads from a book file's name.
 */
package com.torbedor.iReader.JNI.runtime;

public class Book_Property
{
	/** Plain text. */
	public static final int TYPE_TXT          = 1;
	public static final int TYPE_EPUB         = 5;
	/** Online book of text chapters. */
	public static final int TYPE_EBK3         = 10;
	/** Serialized EPUB. */
	public static final int TYPE_SERIAL_EPUB  = 24;

	private final int mBookType;
	private final int mBookId;

	public Book_Property(int bookType, int bookId)
	{
		mBookType = bookType;
		mBookId = bookId;
	}

	public int getBookType()
	{
		return mBookType;
	}

	/** The online id: the leading digits of the file name, 0 for a local book. */
	public int getBookId()
	{
		return mBookId;
	}

	/** This engine holds no trial EPUBs. */
	public boolean isZYEpubTrail()
	{
		return false;
	}
}
