package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.app.APP;

/**
 * The database of the ideas fetched from the server (tables serverIdea and serverIdeaNum), apart
 * from the main one.
 */
public class IdeaDbManager extends SQLiteOpenHelper implements Database
{
	private static final String DB_NAME    = "idea.db";
	private static final int    DB_VERSION = 1;
	private static IdeaDbManager sInstance;

	private volatile boolean mAutoCommit = true;

	private IdeaDbManager()
	{
		super(APP.getAppContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized IdeaDbManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new IdeaDbManager();
		}
		return sInstance;
	}

	public static Database getDatabase()
	{
		return getInstance();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		ServerIdeaDAO.getInstance().createTable(db);
		ServerIdeaNumDAO.getInstance().createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}

	/** Whether each write stands alone; the fetchers clear it before a batch of rows. */
	public void setAutoCommit(boolean autoCommit)
	{
		mAutoCommit = autoCommit;
	}

	public void setDirty(boolean dirty)
	{
		setAutoCommit(dirty);
	}

	public boolean isAutoCommit()
	{
		return mAutoCommit;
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
		return getWritableDatabase().rawQuery(sql, null);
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
}
