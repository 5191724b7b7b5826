/*
 * Stores position-based notes (PercentIdeaBean) in the percentIdea table and answers list, lookup,
 * existence and per-chapter count queries on it. Each row has an autoincrement _id and a
 * uniquecheck value. delete(long) works through _id, while the bean-based update and delete match
 * on uniquecheck. Most SQL is built by string concatenation and run through
 * getDataBase().rawQuery, and all list queries go through the private queryList(String). The
 * markTime column holds bean.style, which is set to the current time when it is zero. Exceptions
 * are printed and turned into null, false, 0 or -1.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStats;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PercentIdeaDAO extends AbsDAO<PercentIdeaBean> {

	public final static String TABLE_NAME               = "percentIdea";

	public static final String KEY_PERCENT_IDEA_BOOKID  = "bookId";
	public static final String KEY_PERCENT_IDEA_CHAPTERID = "chapterId";
	public static final String KEY_PERCENT_IDEA_REMARK  = "remark";
	public static final String KEY_PERCENT_IDEA_POSTIONS = "positionS";
	public static final String KEY_PERCENT_IDEA_POSTIONE = "positionE";
	public static final String KEY_PERCENT_IDEA_SUMMARY = "summary";
	public static final String KEY_PERCENT_IDEA_UNIQUE = "uniquecheck";
	public static final String KEY_PERCENT_IDEA_MARKTIME = "markTime";
    /**
     *0.00000000000000000 百分比
     */
	public static final String KEY_PERCENT_IDEA_PERCENT = "percent";
	public static final String KEY_PERCENT_IDEA_CHAPTERNAME = "chapterName";
	public static final String KEY_PERCENT_IDEA_NOTETYPE = "noteType";
	public static final String KEY_PERCENT_IDEA_EXT1    = "ext1";
	public static final String KEY_PERCENT_IDEA_EXT2    = "ext2";
	public static final String KEY_PERCENT_IDEA_EXT3    = "ext3";

	private static PercentIdeaDAO instance = new PercentIdeaDAO();

	public PercentIdeaDAO() {}

	public static PercentIdeaDAO getInstance() {
		return instance;
	}

	@Override
	protected Database getDataBase() {
		return DBAdapter.getInstance();
	}

	@Override
	public ArrayList<DBAdapter.Column> getTableColumn() {
		ArrayList<DBAdapter.Column> columns = new ArrayList<DBAdapter.Column>();
		columns.add(new DBAdapter.Column("_id", "integer primary key autoincrement"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_BOOKID, "integer"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_CHAPTERID, "integer"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_CHAPTERNAME,"text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_REMARK, "text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_POSTIONS, "text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_POSTIONE, "text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_SUMMARY, "text"));
		// SQLite enforces this UNIQUE constraint, so no two rows can hold the same non-null
		// uniquecheck. Multiple NULLs are still allowed under SQLite's UNIQUE rules.
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_UNIQUE, "text UNIQUE"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_MARKTIME, "text"));
		// SQLite gives this type name REAL affinity, because it contains "DOUB".
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_PERCENT, "DOUBLE(0, 17)"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_NOTETYPE, "integer"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_EXT1, "text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_EXT2, "text"));
		columns.add(new DBAdapter.Column(KEY_PERCENT_IDEA_EXT3, "text"));
		return columns;
	}

	public ArrayList<PercentIdeaBean> queryList(long bookId) {
		// Returns one book's notes with the largest markTime first, or null if the query itself
		// fails.
		return queryList("select * from " + getTableName() + " where " + KEY_PERCENT_IDEA_BOOKID + "=" + bookId
				+ " order by " + KEY_PERCENT_IDEA_MARKTIME + " desc");
	}
	
	/**
	 * Counts one book's notes per chapter and per exact percent in a single pass. Because rows are
	 * sorted by chapter and then by percent, equal percents arrive next to each other and each run
	 * becomes one Counts. Example: chapter 3 rows (0.1, type 1), (0.1, type 2), (0.5, type 1) give
	 * {3: {0.1: total 2, normal 1; 0.5: total 1, normal 1}}.
	 */
	public  HashMap<Integer, HashMap<Double, PercentIdeaStats.Counts>> queryMap(long bookId) {

		HashMap<Integer, HashMap<Double, PercentIdeaStats.Counts>> cMap = new HashMap<Integer, HashMap<Double, PercentIdeaStats.Counts>>();
		HashMap<Double, PercentIdeaStats.Counts> chapterMap = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + getTableName() + " where " + KEY_PERCENT_IDEA_BOOKID + "= " + bookId
					+ " order by " + KEY_PERCENT_IDEA_CHAPTERID + "," + KEY_PERCENT_IDEA_PERCENT;
			cursor = getDataBase().rawQuery(sql, null);
			// -1 marks that no chapter has been seen yet, so the first row opens a chapter map.
			int preChapterId = -1;
			double prePercent = 0d;
			PercentIdeaStats.Counts countOne = null;
			while (cursor.moveToNext()) {
				int chapterId = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_CHAPTERID));
				double percent = cursor.getDouble(cursor.getColumnIndex(KEY_PERCENT_IDEA_PERCENT));
				int noteType = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_NOTETYPE));
				if (chapterId != preChapterId) {
					chapterMap = new HashMap<Double, PercentIdeaStats.Counts>();
					cMap.put(chapterId, chapterMap);
					preChapterId = chapterId;
					// a new chapter always starts a new percent entry
					prePercent = Double.NaN;
				}
				// Percents are compared with exact double equality, so values that differ only in
				// their last bits get separate entries.
				if (percent != prePercent) {
					countOne = new PercentIdeaStats.Counts();
					chapterMap.put(percent, countOne);
					prePercent = percent;
				}
				countOne.total++;
				// Notes of type 2 add to total but not to normal.
				if(noteType != 2) {
					countOne.normal++;
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cMap;
	}

	/**
	 * Returns the notes of one chapter whose percent lies in [start, end]. SQLite widens the upper
	 * bound by 1e-16, so a stored percent a hair above end still matches. Example: start 0.2 and
	 * end 0.4 select 0.2 <= percent <= 0.4 + 0.0000000000000001.
	 */
	public ArrayList<PercentIdeaBean> queryList(long bookId, int chapterId, double start, double end) {
		return queryList("select * from " + getTableName() 
				+ " where " + KEY_PERCENT_IDEA_BOOKID + "=" + bookId 
				+ " and " + KEY_PERCENT_IDEA_CHAPTERID + "=" + chapterId 
				+ " and " + KEY_PERCENT_IDEA_PERCENT + ">=" + String.valueOf(start) 
				+ " and " + KEY_PERCENT_IDEA_PERCENT + "<= " + end + "+0.0000000000000001");
	}

	public PercentIdeaBean query(long id) {
		PercentIdeaBean bean = null;
		Cursor cursor = null;
		try {
			// Looks up a row by _id; returns null if no row matches or the query throws.
			cursor = getDataBase().rawQuery("select * from " + getTableName() + " where _id=" + id, null);
			if (cursor.moveToFirst()) {
				bean = getBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return bean;
	}
	
	public PercentIdeaBean query(String uniqueness) {
		PercentIdeaBean bean = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + getTableName() + " where " + KEY_PERCENT_IDEA_UNIQUE + "=?";
			// The value is bound as a parameter rather than concatenated; since the column is
			// UNIQUE, at most one non-null match exists.
			cursor = getDataBase().rawQuery(sql , new String[] { uniqueness });
			if (cursor.moveToFirst()) {
				bean = getBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return bean;
	}

	//过滤重复百分比笔记
	public boolean queryExist(String unique) {
		Cursor cursor = null;
		boolean isExist = false;
		try {
			String sql = "select * from " + getTableName() + " where " + KEY_PERCENT_IDEA_UNIQUE + "=?";
			cursor = getDataBase().rawQuery(sql, new String[] { unique });
			// getCount counts matching rows without reading them; isExist stays false if the query
			// throws.
			int count = cursor.getCount();
			isExist = count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return isExist;
	}

	public void delete(long ideaId) {
		try {
			// Removes the note by _id; no result is reported, and exceptions are only printed.
			getDataBase().delete(getTableName(), "_id=?", new String[] { String.valueOf(ideaId) });
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public void deleteByBookid(long bookId) {
		try {
			// Removes every note of the book in one statement.
			getDataBase().delete(getTableName(), KEY_PERCENT_IDEA_BOOKID + "=?", new String[] { String.valueOf(bookId) });
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	private ArrayList<PercentIdeaBean> queryList(String sql) {
		// If rawQuery throws, list is still null and null is returned. If a later row fails in
		// getBean, the rows read so far are returned.
		ArrayList<PercentIdeaBean> list = null;
		Cursor cursor = null;
		try {
			cursor = getDataBase().rawQuery(sql, null);
			list = new ArrayList<PercentIdeaBean>();
			while (cursor.moveToNext()) {
				list.add(getBean(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return list;
	}


	@Override
	public PercentIdeaBean getBean(Cursor cursor) {
		// There is no try here, so a read error propagates to the caller; every caller shown
		// catches it. markTime is read as a long into style, and floor comes from ext1.
		PercentIdeaBean bean = new PercentIdeaBean();
		bean.id  = cursor.getInt(cursor.getColumnIndex("_id"));
		bean.bookId  = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_BOOKID));
		bean.chapterId    = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_CHAPTERID));
		bean.chapterName = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_CHAPTERNAME));
		bean.remark     = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_REMARK));
		bean.positionS = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_POSTIONS));
		bean.positionE = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_POSTIONE));
		bean.summary     =  cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_SUMMARY));
		bean.unique         = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_UNIQUE));
		bean.style         = cursor.getLong(cursor.getColumnIndex(KEY_PERCENT_IDEA_MARKTIME));
		bean.percent = cursor.getDouble(cursor.getColumnIndex(KEY_PERCENT_IDEA_PERCENT));
		bean.noteType   = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_NOTETYPE));
		bean.chapterName = cursor.getString(cursor.getColumnIndex(KEY_PERCENT_IDEA_CHAPTERNAME));
		bean.floor   = cursor.getInt(cursor.getColumnIndex(KEY_PERCENT_IDEA_EXT1));
		LOG.I("PercentIdeaBean", "PercentIdeaBean idea.floor:" + bean.floor);
		return bean;
	}

	@Override
	public ContentValues getContentValue(PercentIdeaBean bean) {
		ContentValues values = new ContentValues();
		values.put(KEY_PERCENT_IDEA_BOOKID, bean.bookId);
		values.put(KEY_PERCENT_IDEA_CHAPTERID, bean.chapterId);
		values.put(KEY_PERCENT_IDEA_CHAPTERNAME, bean.chapterName);
		values.put(KEY_PERCENT_IDEA_REMARK, bean.remark);
		values.put(KEY_PERCENT_IDEA_POSTIONS, bean.positionS);
		values.put(KEY_PERCENT_IDEA_POSTIONE, bean.positionE);
		values.put(KEY_PERCENT_IDEA_SUMMARY, bean.summary);
		values.put(KEY_PERCENT_IDEA_UNIQUE, bean.unique);
		// A zero style becomes the current time in milliseconds, so both new beans and updates of
		// beans with style 0 get stamped now. A bean loaded through getBean keeps its stored
		// markTime.
		long style = bean.style == 0 ? System.currentTimeMillis() : bean.style;
		values.put(KEY_PERCENT_IDEA_MARKTIME, style);
		values.put(KEY_PERCENT_IDEA_PERCENT, bean.percent);
		values.put(KEY_PERCENT_IDEA_NOTETYPE, bean.noteType);
		// floor goes to ext1 here, whereas ParagraphIdeaDAO keeps it in ext2.
		values.put(KEY_PERCENT_IDEA_EXT1, bean.floor);
		return values;
	}
	@Override
	public long update(PercentIdeaBean bean) {
		long row;
		try {
			// Finds the row by uniquecheck; the values also rewrite uniquecheck with the same
			// string. Any exception, such as one from a null bean, yields 0.
			row = getDataBase().update(getTableName(), getContentValue(bean), KEY_PERCENT_IDEA_UNIQUE + "=?", new String[] { bean.unique });
		} catch (Exception e) {
			e.printStackTrace();
			row = 0;
		}
		return row;
	}
	
	@Override
	public long delete(PercentIdeaBean bean) {
		long row;
		try {
			// Matches on uniquecheck through getUnique(); returns -1 if the delete throws.
			row = getDataBase().delete(getTableName(), KEY_PERCENT_IDEA_UNIQUE + "=?", new String[] { bean.getUnique() });
		} catch (Exception e) {
			e.printStackTrace();
			row = -1;
		}
		return row;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
