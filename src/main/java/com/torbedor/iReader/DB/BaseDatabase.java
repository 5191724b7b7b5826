package com.torbedor.iReader.DB;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.tools.LOG;

/**
 * A database of its own file: the subclass opens mDB in init(); the rest wraps its calls.
 */
public abstract class BaseDatabase
{
	protected SQLiteDatabase mDB;

	public abstract void init();

	public synchronized void open()
	{
		if (mDB == null || !mDB.isOpen())
		{
			init();
		}
	}

	public synchronized void close()
	{
		if (mDB != null && mDB.isOpen())
		{
			mDB.close();
		}
	}

	public void beginTransaction()
	{
		open();
		mDB.beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		mDB.setTransactionSuccessful();
	}

	public void endTransaction()
	{
		mDB.endTransaction();
	}

	public boolean execSQL(String sql)
	{
		try
		{
			open();
			mDB.execSQL(sql);
			return true;
		} catch (SQLException e)
		{
			LOG.e(e);
			return false;
		}
	}

	public Cursor rawQuery(String sql, String[] args)
	{
		open();
		return mDB.rawQuery(sql, args);
	}
}
