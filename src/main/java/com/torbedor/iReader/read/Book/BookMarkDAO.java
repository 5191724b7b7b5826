package com.torbedor.iReader.read.Book;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.idea.db.AbsDAO;

import java.util.ArrayList;

/**
 * The bookmark table, one row a mark, found by the book's file path.
 */
public class BookMarkDAO extends AbsDAO<BookMark>
{
	public static final String TABLE_NAME = "bookmark";
	public static final String K_ID       = "_id";
	public static final String K_BOOK_ID  = "bookid";
	public static final String K_PATH     = "path";
	public static final String K_POSITION = "position";
	public static final String K_SUMMARY  = "summary";
	public static final String K_DATE     = "date";

	private static BookMarkDAO instance;

	public static synchronized BookMarkDAO getInstance()
	{
		if (instance == null)
		{
			instance = new BookMarkDAO();
		}
		return instance;
	}

	@Override
	protected Database getDataBase()
	{
		return DBAdapter.getInstance();
	}

	@Override
	public ArrayList<DBAdapter.Column> getTableColumn()
	{
		ArrayList<DBAdapter.Column> columns = new ArrayList<DBAdapter.Column>();
		columns.add(new DBAdapter.Column(K_ID, "integer primary key autoincrement"));
		columns.add(new DBAdapter.Column(K_BOOK_ID, "integer default 0"));
		columns.add(new DBAdapter.Column(K_PATH, "text"));
		columns.add(new DBAdapter.Column(K_POSITION, "text"));
		columns.add(new DBAdapter.Column(K_SUMMARY, "text"));
		columns.add(new DBAdapter.Column(K_DATE, "integer default 0"));
		return columns;
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected BookMark getBean(Cursor c)
	{
		BookMark mark = new BookMark();
		mark.mID = c.getLong(c.getColumnIndex(K_ID));
		mark.mBookID = c.getLong(c.getColumnIndex(K_BOOK_ID));
		mark.mBookPath = c.getString(c.getColumnIndex(K_PATH));
		mark.mPositon = c.getString(c.getColumnIndex(K_POSITION));
		mark.mSummary = c.getString(c.getColumnIndex(K_SUMMARY));
		mark.mDate = c.getLong(c.getColumnIndex(K_DATE));
		return mark;
	}

	@Override
	protected ContentValues getContentValue(BookMark mark)
	{
		ContentValues cv = new ContentValues();
		cv.put(K_BOOK_ID, mark.mBookID);
		cv.put(K_PATH, mark.mBookPath);
		cv.put(K_POSITION, mark.mPositon);
		cv.put(K_SUMMARY, mark.mSummary);
		cv.put(K_DATE, mark.mDate);
		return cv;
	}

	@Override
	public long update(BookMark mark)
	{
		return getDataBase().update(TABLE_NAME, getContentValue(mark), K_ID + "=?", new String[] {String.valueOf(mark.mID)});
	}

	@Override
	public long delete(BookMark mark)
	{
		return getDataBase().delete(TABLE_NAME, K_ID + "=?", new String[] {String.valueOf(mark.mID)});
	}

	public ArrayList<BookMark> queryByPath(String path)
	{
		ArrayList<BookMark> list = new ArrayList<BookMark>();
		Cursor c = null;
		try
		{
			c = getDataBase().query(TABLE_NAME, null, K_PATH + "=?", new String[] {path}, null, null, K_DATE);
			while (c.moveToNext())
			{
				list.add(getBean(c));
			}
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}
}
