package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table DAOs. A subclass names its table and columns and maps rows to beans; this
 * class creates the table and inserts rows.
 */
public abstract class AbsDAO<T>
{
	protected abstract Database getDataBase();

	public abstract ArrayList<DBAdapter.Column> getTableColumn();

	public abstract String getTableName();

	protected abstract T getBean(Cursor cursor);

	protected abstract ContentValues getContentValue(T t);

	public abstract long update(T t);

	public abstract long delete(T t);

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long insert(T t)
	{
		if (t == null)
			return -1;
		try
		{
			return getDataBase().insert(getTableName(), null, getContentValue(t));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Inserts each item in order; a failed row does not stop the rest.
	 */
	public void insert(List<T> list)
	{
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++)
		{
			insert(list.get(i));
		}
	}

	/**
	 * An index statement run after the table is created, or null for none.
	 */
	public String getIndexSql()
	{
		return null;
	}

	/**
	 * Creates the table (if it does not exist) and its index in db.
	 */
	public void createTable(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		ArrayList<DBAdapter.Column> columns = getTableColumn();
		for (int i = 0; i < columns.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(columns.get(i).name).append(" ").append(columns.get(i).type);
		}
		sb.append(")");
		db.execSQL(sb.toString());
		String indexSql = getIndexSql();
		if (indexSql != null)
		{
			db.execSQL(indexSql);
		}
	}
}
