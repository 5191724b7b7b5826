package com.torbedor.iReader.app;

import java.io.File;

/**
 * The app's folders and file names, all under its files dir. Folder paths end with a slash.
 */
public class PATH
{
	private static String dir(String path)
	{
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return path;
	}

	public static String getWorkDir()
	{
		return dir(APP.getAppContext().getFilesDir().getAbsolutePath() + "/iReader/");
	}

	public static String getBookDir()
	{
		return dir(getWorkDir() + "books/");
	}

	public static String getCacheDir()
	{
		return dir(getWorkDir() + "cache/");
	}

	public static String getCacheDirInternal()
	{
		return dir(APP.getAppContext().getCacheDir().getAbsolutePath() + "/");
	}

	public static String getCoverDir()
	{
		return dir(getWorkDir() + "covers/");
	}

	public static String getCoverPathName(String fileName)
	{
		return getCoverDir() + new File(fileName).getName();
	}

	public static String getBookCoverPath(String bookPath)
	{
		return getCoverPathName(bookPath) + ".jpg";
	}

	public static String getBookCachePathName(String fileName)
	{
		return dir(getCacheDir() + "book/") + new File(fileName).getName();
	}

	public static String getChapListPathName_New(int bookId)
	{
		return dir(getCacheDir() + "chaplist/") + bookId + ".chl";
	}

	public static String getSerializedEpubBookDir(int bookId)
	{
		return dir(getBookDir() + "zyepub/" + bookId + "/");
	}

	public static String getSerializedEpubBookResDir(int bookId)
	{
		return dir(getSerializedEpubBookDir(bookId) + "res/");
	}

	public static String getSerializedEpubChapPathName(int bookId, int chapId)
	{
		return getSerializedEpubBookDir(bookId) + chapId + ".zyepubchap";
	}

	public static String getSerializedEpubResPathName(int bookId, int version)
	{
		return getSerializedEpubBookResDir(bookId) + version + ".zyepubres";
	}

	public static String getRealSerializedepubBookName(String bookName)
	{
		return getBookNameNoQuotation(bookName) + ".zyepub";
	}

	/**
	 * The book name without the quotation marks that titles are often given.
	 */
	public static String getBookNameNoQuotation(String bookName)
	{
		if (bookName == null) return "";
		return bookName.replace("《", "").replace("》", "").replace("\"", "");
	}

	public static String getColdOpenBookFilePath()
	{
		return getWorkDir() + "cold_open_book";
	}

	public static String getMonitorLogPath()
	{
		return dir(getWorkDir() + "monitor/") + "monitor.log";
	}

	public static String getMonitorHttpChannelErrLogPath()
	{
		return dir(getWorkDir() + "monitor/") + "http_err.log";
	}
}
