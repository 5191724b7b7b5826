package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shelf books loaded from DBAdapter and tells the shelf to redraw when they change.
 * While the shelf is paused the redraw message is held back until resume().
 */
public final class BookshelfManager
{
	/** Sent through APP when the shelf books changed and the shelf should reload. */
	public static final int MSG_SHELF_REFRESH = 910101;

	private static BookshelfManager instance;

	private ArrayList<BookItem> mBooks;
	private boolean             mPaused;
	private boolean             mRefreshPending;

	private BookshelfManager()
	{
	}

	public static synchronized BookshelfManager getInstance()
	{
		if (instance == null)
		{
			instance = new BookshelfManager();
		}
		return instance;
	}

	/** Local cache file of the cover of an online book. */
	public static String getCover(int type, int bookId)
	{
		return PATH.getCoverDir() + type + "_" + bookId + ".jpg";
	}

	/** The cached cover file when it exists, otherwise the cover URL. */
	public static String getCoverPath(int type, int bookId)
	{
		String path = getCover(type, bookId);
		return new File(path).exists() ? path : getCoverUrl(type, bookId);
	}

	/** Download URL of the cover of an online book; every type uses the same endpoint. */
	public static String getCoverUrl(int type, int bookId)
	{
		return URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
	}

	/** The cover of a book file when it exists, otherwise the cover URL of its book id. */
	public static String getCoverUrl(String filePath, int bookId)
	{
		if (filePath != null)
		{
			String path = PATH.getBookCoverPath(filePath);
			if (new File(path).exists())
			{
				return path;
			}
		}
		return getCoverUrl(0, bookId);
	}

	private ArrayList<BookItem> getBooks()
	{
		if (mBooks == null)
		{
			mBooks = DBAdapter.getInstance().queryALLBook();
		}
		return mBooks;
	}

	/** The shelf book with this online id, or null. */
	public synchronized BookshelfItem findBookById(int bookId)
	{
		for (BookItem book : getBooks())
		{
			if (book.mBookID == bookId)
			{
				return new BookshelfItem(book);
			}
		}
		return null;
	}

	/** Online ids of the shelf books, each once, most recently read first. */
	public synchronized List<Integer> getSubscribedBookIds()
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (BookItem book : getBooks())
		{
			if (book.mBookID > 0 && !ids.contains(book.mBookID))
			{
				ids.add(book.mBookID);
			}
		}
		return ids;
	}

	/** Drops the loaded books and asks the shelf to reload (later, if paused). */
	public synchronized void refreshShelf()
	{
		mBooks = null;
		if (mPaused)
		{
			mRefreshPending = true;
			return;
		}
		APP.sendEmptyMessage(MSG_SHELF_REFRESH);
	}

	public synchronized void pause()
	{
		mPaused = true;
	}

	public void onShelfPause()
	{
		pause();
	}

	public synchronized void resume()
	{
		mPaused = false;
		if (mRefreshPending)
		{
			mRefreshPending = false;
			APP.sendEmptyMessage(MSG_SHELF_REFRESH);
		}
	}

	/** After an account change: forget everything loaded and reload the shelf. */
	public synchronized void reset()
	{
		mRefreshPending = false;
		refreshShelf();
	}
}
