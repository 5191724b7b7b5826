package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The operations the DAO classes run on an app database.
 */
public interface Database
{
	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy);

	Cursor rawQuery(String sql, String[] selectionArgs);

	Cursor execRawQuery(String sql);

	long insert(String table, String nullColumnHack, ContentValues values);

	int update(String table, ContentValues values, String whereClause, String[] whereArgs);

	int delete(String table, String whereClause, String[] whereArgs);

	void execSQL(String sql);
}
