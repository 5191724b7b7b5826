package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.chap.BookUpdateItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The app database: the shelf book table, the shelf folder table and the tables of the DAO
 * classes that use it.
 */
public class DBAdapter extends SQLiteOpenHelper implements Database
{
	private static final String DB_NAME    = "ireader.db";
	private static final int    DB_VERSION = 2;

	public static final String TABLE_BOOK   = "booklist";
	public static final String TABLE_FOLDER = "shelfitem";

	public static final String K_ID               = "_id";
	public static final String K_NAME             = "name";
	public static final String K_PATH             = "path";
	public static final String K_BOOKID           = "bookid";
	public static final String K_TYPE             = "type";
	public static final String K_BOOKSTATUS       = "bookstatus";
	public static final String K_DOWNTOTALSIZE    = "downtotalsize";
	public static final String K_NEWCHAPCOUNT     = "newchapcount";
	public static final String K_TOTALCHAPCOUNT   = "totalchapcount";
	public static final String K_BOOKOVERSTATUS   = "bookoverstatus";
	public static final String K_CHAPTERCOUNT     = "chaptercount";
	public static final String K_READPOSITION     = "readposition";
	public static final String K_READLASTTIME     = "readlasttime";
	public static final String K_BOOKSRC          = "booksrc";
	/** Pinyin initials of the name, upper case. */
	public static final String K_PINYIN           = "pinyin";
	/** Full pinyin of the name, upper case. */
	public static final String K_EXT_TXT3         = "ext_txt3";
	/** 1 hides the book from the shelf. */
	public static final String K_SHELFHIDE        = "shelfhide";

	public static final String K_SHELF_ITEM_CLASS = "shelfItemClass";
	public static final String K_SHELF_ITEM_ORDER = "shelfItemOrder";
	/** Full pinyin of the folder name. */
	public static final String K_ITEM_EXT_TXT1    = "item_ext_txt1";

	private static DBAdapter instance;

	/**
	 * A table column as a DAO declares it: name and SQL type.
	 */
	public static class Column
	{
		public final String name;
		public final String type;

		public Column(String name, String type)
		{
			this.name = name;
			this.type = type;
		}
	}

	private DBAdapter()
	{
		super(APP.getAppContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBAdapter getInstance()
	{
		if (instance == null)
		{
			instance = new DBAdapter();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOK + " (" + K_ID + " integer primary key autoincrement, "
				+ K_NAME + " text, " + K_PATH + " text, " + K_BOOKID + " integer default 0, " + K_TYPE
				+ " integer default 0, " + K_BOOKSTATUS + " integer default 0, " + K_DOWNTOTALSIZE
				+ " integer default 0, " + K_NEWCHAPCOUNT + " integer default 0, " + K_TOTALCHAPCOUNT
				+ " integer default 0, " + K_BOOKOVERSTATUS + " integer default 0, " + K_CHAPTERCOUNT
				+ " integer default 0, " + K_READPOSITION + " text, " + K_READLASTTIME + " integer default 0, "
				+ K_BOOKSRC + " integer default 0, " + K_PINYIN + " text, " + K_EXT_TXT3 + " text, "
				+ K_SHELFHIDE + " integer default 0, " + K_SHELF_ITEM_CLASS + " text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOLDER + " (" + K_ID + " integer primary key autoincrement, "
				+ K_SHELF_ITEM_CLASS + " text UNIQUE, " + K_SHELF_ITEM_ORDER + " integer default 0, "
				+ K_ITEM_EXT_TXT1 + " text)");
		for (AbsDAO<?> dao : getDAOs())
		{
			dao.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 2) db.execSQL("ALTER TABLE " + TABLE_BOOK + " ADD COLUMN " + K_SHELF_ITEM_CLASS + " text");
		onCreate(db);
	}

	/**
	 * The DAOs whose tables this database holds; each joins as its part enters the build
	 * (ParagraphIdeaDAO, PercentIdeaDAO, ChannelDao, RelationDAO, ZyEditorPackDAO, ZyEditorEmotDAO).
	 */
	private static AbsDAO<?>[] getDAOs()
	{
		return new AbsDAO<?>[] {
				com.torbedor.iReader.idea.db.ParagraphIdeaDAO.getInstance(),
				com.torbedor.iReader.idea.db.PercentIdeaDAO.getInstance(),
				com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorPackDAO.getInstance(),
				com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorEmotDAO.getInstance(),
				com.torbedor.iReader.bookLibrary.dao.ChannelDao.getInstance(),
				com.torbedor.iReader.read.Book.BookMarkDAO.getInstance(),
				com.torbedor.iReader.voice.DAO.RelationDAO.getInstance(),
		};
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy)
	{
		return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	@Override
	public Cursor execRawQuery(String sql)
	{
		return rawQuery(sql, null);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	@Override
	public void execSQL(String sql)
	{
		getWritableDatabase().execSQL(sql);
	}

	// ---------------------------------------------------------------- books

	private static BookItem getBook(Cursor c)
	{
		BookItem book = new BookItem();
		book.mID = c.getLong(c.getColumnIndex(K_ID));
		book.mName = c.getString(c.getColumnIndex(K_NAME));
		book.mFile = c.getString(c.getColumnIndex(K_PATH));
		book.mBookID = c.getInt(c.getColumnIndex(K_BOOKID));
		book.mType = c.getInt(c.getColumnIndex(K_TYPE));
		book.mDownTotalSize = c.getInt(c.getColumnIndex(K_DOWNTOTALSIZE));
		book.mNewChapCount = c.getInt(c.getColumnIndex(K_NEWCHAPCOUNT));
		book.mTotalChapCount = c.getInt(c.getColumnIndex(K_TOTALCHAPCOUNT));
		book.mBookOverStatus = c.getInt(c.getColumnIndex(K_BOOKOVERSTATUS));
		book.mChapterCount = c.getInt(c.getColumnIndex(K_CHAPTERCOUNT));
		book.mReadPosition = c.getString(c.getColumnIndex(K_READPOSITION));
		book.mBookSrc = c.getInt(c.getColumnIndex(K_BOOKSRC));
		book.mPinYinAll = c.getString(c.getColumnIndex(K_EXT_TXT3));
		return book;
	}

	private static ContentValues getBookValues(BookItem book)
	{
		ContentValues cv = new ContentValues();
		cv.put(K_NAME, book.mName);
		cv.put(K_PATH, book.mFile);
		cv.put(K_BOOKID, book.mBookID);
		cv.put(K_TYPE, book.mType);
		cv.put(K_DOWNTOTALSIZE, book.mDownTotalSize);
		cv.put(K_NEWCHAPCOUNT, book.mNewChapCount);
		cv.put(K_TOTALCHAPCOUNT, book.mTotalChapCount);
		cv.put(K_BOOKOVERSTATUS, book.mBookOverStatus);
		cv.put(K_CHAPTERCOUNT, book.mChapterCount);
		cv.put(K_READPOSITION, book.mReadPosition);
		cv.put(K_BOOKSRC, book.mBookSrc);
		cv.put(K_EXT_TXT3, book.mPinYinAll);
		return cv;
	}

	private BookItem queryOneBook(String selection, String[] args)
	{
		Cursor c = null;
		try
		{
			c = query(TABLE_BOOK, null, selection, args, null, null, null);
			return c.moveToFirst() ? getBook(c) : null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * Adds the book to the shelf and sets its mID. A book whose file is already on the shelf is
	 * updated instead. Returns the row id, or -1 on failure.
	 */
	public long insertBook(BookItem book)
	{
		if (book == null)
			return -1;
		try
		{
			BookItem old = TextUtils.isEmpty(book.mFile) ? null : queryBook(book.mFile);
			if (old != null)
			{
				book.mID = old.mID;
				updateBook(book);
				return book.mID;
			}
			ContentValues cv = getBookValues(book);
			cv.put(K_READLASTTIME, System.currentTimeMillis());
			long id = insert(TABLE_BOOK, null, cv);
			if (id != -1)
			{
				book.mID = id;
			}
			return id;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Writes the book's fields to its row (by mID, or by file path when mID is 0). Returns the
	 * number of rows changed.
	 */
	public int updateBook(BookItem book)
	{
		if (book == null)
			return 0;
		try
		{
			if (book.mID > 0)
			{
				return update(TABLE_BOOK, getBookValues(book), K_ID + "=?", new String[] { String.valueOf(book.mID) });
			}
			if (!TextUtils.isEmpty(book.mFile))
			{
				return update(TABLE_BOOK, getBookValues(book), K_PATH + "=?", new String[] { book.mFile });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Removes the row of the book file; true when a row was removed.
	 */
	public boolean deleteBook(String filePath)
	{
		try
		{
			return delete(TABLE_BOOK, K_PATH + "=?", new String[] { filePath }) > 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** The book with this row id, or null. */
	public BookItem queryBook(int id)
	{
		return queryOneBook(K_ID + "=?", new String[] { String.valueOf(id) });
	}

	/** The book with this file path, or null. */
	public BookItem queryBook(String filePath)
	{
		if (filePath == null)
			return null;
		return queryOneBook(K_PATH + "=?", new String[] { filePath });
	}

	/** The book with this online book id, or null. */
	public BookItem queryBookID(int bookId)
	{
		return queryOneBook(K_BOOKID + "=?", new String[] { String.valueOf(bookId) });
	}

	/** The book with this online book id and type, or null. */
	public BookItem queryBookID(int bookId, int type)
	{
		return queryOneBook(K_BOOKID + "=? and " + K_TYPE + "=?",
				new String[] { String.valueOf(bookId), String.valueOf(type) });
	}

	/**
	 * Every book row, most recently read first. Never null.
	 */
	public ArrayList<BookItem> queryALLBook()
	{
		ArrayList<BookItem> list = new ArrayList<BookItem>();
		Cursor c = null;
		try
		{
			c = query(TABLE_BOOK, null, null, null, null, null, K_READLASTTIME + " desc");
			while (c.moveToNext())
			{
				list.add(getBook(c));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * A cursor over the book rows matching selection, or null on error. The caller closes it.
	 */
	public Cursor queryBooks(String selection, String orderBy, String[] selectionArgs)
	{
		try
		{
			return query(TABLE_BOOK, null, selection, selectionArgs, null, null, orderBy);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The books of the given type, each as an update item, most recently read first.
	 */
	public ArrayList<BookUpdateItem> queryMagazineUpdateBook(int type)
	{
		ArrayList<BookUpdateItem> list = new ArrayList<BookUpdateItem>();
		Cursor c = null;
		try
		{
			c = query(TABLE_BOOK, null, K_TYPE + "=?", new String[] { String.valueOf(type) }, null, null,
					K_READLASTTIME + " desc");
			while (c.moveToNext())
			{
				list.add(new BookUpdateItem(getBook(c)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Fills the book's full pinyin from its name and stores it with the initials.
	 */
	public void updateBookQuanPin(BookItem book)
	{
		if (book == null || TextUtils.isEmpty(book.mName))
			return;
		String[] words = toPinYinWords(book.mName);
		StringBuilder all = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (String w : words)
		{
			if (w.length() == 0)
				continue;
			all.append(w);
			initials.append(w.charAt(0));
		}
		book.mPinYinAll = all.toString();
		ContentValues cv = new ContentValues();
		cv.put(K_EXT_TXT3, book.mPinYinAll);
		cv.put(K_PINYIN, initials.toString());
		try
		{
			if (book.mID > 0)
			{
				update(TABLE_BOOK, cv, K_ID + "=?", new String[] { String.valueOf(book.mID) });
			}
			else if (!TextUtils.isEmpty(book.mFile))
			{
				update(TABLE_BOOK, cv, K_PATH + "=?", new String[] { book.mFile });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Upper-case pinyin syllables of text; characters without pinyin stay as they are. */
	private static String[] toPinYinWords(String text)
	{
		String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
		return latin.toUpperCase().trim().split("\\s+");
	}

	// ---------------------------------------------------------------- shelf folders

	/**
	 * A cursor over all shelf folders, or null on error. The caller closes it.
	 */
	public Cursor queryAllShelfFolder()
	{
		try
		{
			return query(TABLE_FOLDER, null, null, null, null, null, K_SHELF_ITEM_ORDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the full pinyin of the folder named shelfItemClass.
	 */
	public void updateShelfItemFolderQuanPin(String shelfItemClass, String quanPin)
	{
		ContentValues cv = new ContentValues();
		cv.put(K_ITEM_EXT_TXT1, quanPin);
		try
		{
			update(TABLE_FOLDER, cv, K_SHELF_ITEM_CLASS + "=?", new String[] { shelfItemClass });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts the books with the given ids into the named folder, adding the folder row when it is new.
	 */
	public void moveBooksToFolder(Collection<Long> ids, String folder)
	{
		ContentValues cv = new ContentValues();
		cv.put(K_SHELF_ITEM_CLASS, folder);
		getWritableDatabase().insertWithOnConflict(TABLE_FOLDER, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		for (Long id : ids)
		{
			update(TABLE_BOOK, cv, K_ID + "=?", new String[] { String.valueOf(id) });
		}
	}
}
