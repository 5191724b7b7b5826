package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Whether a serialized EPUB's public resources are in place: a versioned resource file in the
 * book's resource folder.
 */
public class SerializedEpubChecker
{
	public static boolean isActivated(int bookId)
	{
		String[] files = new java.io.File(PATH.getSerializedEpubBookResDir(bookId)).list();
		return files != null && files.length > 0;
	}

	/** Whether the book is kept as a serial EPUB (its folder holds its files). */
	public static boolean isSerialized(int bookId)
	{
		String[] files = new java.io.File(PATH.getSerializedEpubBookDir(bookId)).list();
		return files != null && files.length > 0;
	}

	public static boolean checkPubRes(int bookId)
	{
		return isActivated(bookId);
	}

	/** The key a book's chapter pack download runs under. */
	public static String getBookKey(String bookId)
	{
		return "serial_" + bookId;
	}

	/** The key an older pack download of the book runs under. */
	public static String getBookKeyAlt(String bookId)
	{
		return "serial_epub_" + bookId;
	}
}
