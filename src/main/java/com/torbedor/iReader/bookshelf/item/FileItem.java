package com.torbedor.iReader.bookshelf.item;

import java.io.File;

/**
 * A file or folder of the local file lists, and the book type a file's extension gives.
 */
public class FileItem
{
	public static final int TYPE_TXT  = 1;
	public static final int TYPE_UMD  = 2;
	public static final int TYPE_EBK2 = 3;
	public static final int TYPE_EPUB = 5;
	public static final int TYPE_PDF  = 6;
	public static final int TYPE_EBK3 = 10;

	public File   mFile;
	public String mPY;
	public long   mFileSize;

	public FileItem(File file)
	{
		mFile = file;
	}

	public boolean isDirectory()
	{
		return mFile != null && mFile.isDirectory();
	}

	/**
	 * The book type of a file extension (without the dot, any case), 0 when it is no book.
	 */
	public static int getBookType(String ext)
	{
		if (ext == null)
		{
			return 0;
		}
		switch (ext.toLowerCase())
		{
			case "txt":
				return TYPE_TXT;
			case "umd":
				return TYPE_UMD;
			case "ebk2":
				return TYPE_EBK2;
			case "epub":
				return TYPE_EPUB;
			case "pdf":
				return TYPE_PDF;
			case "ebk3":
				return TYPE_EBK3;
			default:
				return 0;
		}
	}
}
