package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

import fendevia.history.ReadHistoryManager;

/**
 * Opens books in the reader screen (Activity_BookBrowser_TXT), routed by its simple name through
 * DynamicPluginLauncher. The callers' bundles are passed on as they are; the values given here as
 * parameters go in under the keys below.
 */
public class BookReaderEntrance
{
	private static final String READER_PAGE = "Activity_BookBrowser_TXT";
	private static final String GOTO_READ   = "/zybook3/u/p/gotoRead.php?";

	private static final String KEY_BOOK_ID       = "bookId";
	private static final String KEY_FILE_PATH     = "FilePath";
	private static final String KEY_ENC_STR       = "encStr";
	private static final String KEY_PREVIOUS_PAGE = "previous_page";
	private static final String KEY_TTS_POSITION  = "ttsPosition";
	private static final String KEY_NOT_IN_SHELF  = "notInShelf";

	public static void openBook(int bookId, Bundle extras)
	{
		Bundle args = extras == null ? new Bundle() : new Bundle(extras);
		args.putInt(KEY_BOOK_ID, bookId);
		openReader(APP.getCurrActivity(), args);
	}

	public static void openBookById(int bookId, Bundle extras)
	{
		openBook(bookId, extras);
	}

	/**
	 * Opens an online book from the parameters of a gotoRead link. A book id that is not a number
	 * throws NumberFormatException, which the callers catch.
	 */
	public static void openBookByLink(String bookId, String encStr, String previousPage)
	{
		openBookByLink(bookId, encStr, previousPage, null);
	}

	private static void openBookByLink(String bookId, String encStr, String previousPage, Bundle extras)
	{
		Bundle args = extras == null ? new Bundle() : new Bundle(extras);
		args.putInt(KEY_BOOK_ID, Integer.parseInt(bookId));
		args.putString(KEY_ENC_STR, encStr);
		args.putString(KEY_PREVIOUS_PAGE, previousPage);
		openReader(APP.getCurrActivity(), args);
	}

	public static void openBookByUrlParams(String bookId, String encStr, String previousPage)
	{
		openBookByLink(bookId, encStr, previousPage);
	}

	public static void openBookFile(Activity activity, String filePath, String ttsPosition, boolean notInShelf)
	{
		Bundle args = new Bundle();
		args.putString(KEY_FILE_PATH, filePath);
		args.putString(KEY_TTS_POSITION, ttsPosition);
		args.putBoolean(KEY_NOT_IN_SHELF, notInShelf);
		openReader(activity, args);
	}

	/**
	 * A gotoRead link opens the reader; any other URL goes to the router.
	 */
	public static void openUrl(String url, Bundle extras)
	{
		if (url == null)
		{
			return;
		}
		if (url.contains(GOTO_READ))
		{
			Uri uri = Uri.parse(url);
			openBookByLink(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"),
					uri.getQueryParameter("previous_page"), extras);
			return;
		}
		DynamicPluginLauncher.launch(APP.getCurrActivity(), url, extras);
	}

	private static void openReader(Activity activity, Bundle args)
	{
		ReadHistoryManager.getInstance().recordBook(args.getInt(KEY_BOOK_ID), args.getString(KEY_FILE_PATH), args.getString(KEY_TTS_POSITION));
		DynamicPluginLauncher.startActivityOrFragment(activity,
				DynamicPluginLauncher.buildFragmentUrl(READER_PAGE), args);
	}
}
