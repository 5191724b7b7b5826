/*
 * Stores ParagraphIdeaBean objects in the paragrahIdea table of the shared DBAdapter database and
 * reads them back. getTableColumn supplies the schema, getContentValue turns a bean into a row and
 * getBean turns a cursor row back into a bean. queryByNoteId, update and delete all find rows by
 * the noteid column, not by the autoincrement ideaid. Failures do not propagate: a lookup returns
 * null, delete returns -1 and update returns 0.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ParagraphIdeaDAO extends AbsDAO<ParagraphIdeaBean> {

	public final static String TABLE_NAME                  = "paragrahIdea";

	public static final String KEY_PARAGRAPH_IDEA_ID       = "ideaid";
	public static final String KEY_PARAGRAPH_IDEA_NOTEID   = "noteid";
	public static final String KEY_PARAGRAPH_IDEA_NOTETYPE = "notesType";
	public static final String KEY_PARAGRAPH_IDEA_CHAPTERID  = "chapterId";
	public static final String KEY_PARAGRAPH_IDEA_CHAPTERNAME  = "chapterName";
	public static final String KEY_PARAGRAPH_IDEA_PARAGRAPHID = "paragraphId";
	public static final String KEY_PARAGRAPH_IDEA_PARAGRAPHOFFSET  = "paragraphOffset";
	public static final String KEY_PARAGRAPH_IDEA_BOOKID   = "ideaBookId";
	public static final String KEY_PARAGRAPH_IDEA_VERSION    = "version";
	public static final String KEY_PARAGRAPH_IDEA_EXT2    = "ext2";
	public static final String KEY_PARAGRAPH_IDEA_EXT3    = "ext3";

	/**
	 * Created eagerly when the class loads; the constructor is public, so getInstance is not the
	 * only way to get an instance.
	 */
	private static ParagraphIdeaDAO                     instance = new ParagraphIdeaDAO();

	public ParagraphIdeaDAO() {}

	public static ParagraphIdeaDAO getInstance() {
		return instance;
	}

	@Override
	protected Database getDataBase() {
		return DBAdapter.getInstance();
	}

	@Override
	public ArrayList<DBAdapter.Column> getTableColumn() {
		ArrayList<DBAdapter.Column> columns = new ArrayList<DBAdapter.Column>();
		// getContentValue never puts ideaid and getBean never reads it, so SQLite assigns its
		// value and the bean never carries it.
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_ID, "integer primary key autoincrement"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_NOTEID, "integer"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_CHAPTERID, "integer"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_CHAPTERNAME, "text"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_PARAGRAPHID, "integer"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_PARAGRAPHOFFSET, "integer"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_NOTETYPE, "integer"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_BOOKID, "text"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_VERSION, "integer"));
		// ext2 holds bean.floor in both directions; ext3 is declared but neither written nor read
		// here.
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_EXT2, "text"));
		columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_EXT3, "text"));
		return columns;
	}
	
	/**
	 * Returns the first row whose noteid matches, or null when there is none or the query throws
	 * (the catch is empty). No order is given, so if several rows share a note id, which one comes
	 * back is not fixed.
	 */
	public ParagraphIdeaBean queryByNoteId(long noteId) {
		Cursor cursor = null;
		ParagraphIdeaBean ideaBean = null;
		try {
			cursor = getDataBase().query(getTableName(), null, KEY_PARAGRAPH_IDEA_NOTEID + "=?", new String[] {String.valueOf(noteId)}, null, null,
					null);
			if (cursor.moveToFirst()) {
				ideaBean = getBean(cursor);
			}
		} catch (Exception e) {

		} finally {
			// Runs even when the query threw, in which case cursor can still be null here.
			Util.close(cursor);
		}
		return ideaBean;
	}
	
	@Override
	public long delete(ParagraphIdeaBean ideaBean) {
		long retId = -1;
		try {
			// Removes every row with this note id. A null ideaBean throws inside the try, so the
			// method returns -1 instead of failing.
			retId = getDataBase().delete(getTableName(), KEY_PARAGRAPH_IDEA_NOTEID + "=?", new String[] { String.valueOf(ideaBean.notesId) });
		} catch (Exception e) {

		}
		return retId;
	}

	@Override
	public ParagraphIdeaBean getBean(Cursor cursor) {
		try {
			ParagraphIdeaBean bean = new ParagraphIdeaBean();
			// Columns are looked up by name, so schema column order does not matter. Any exception
			// while reading makes getBean print it and return null instead of a bean.
			bean.bookId  = cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_BOOKID));
			bean.notesId  = cursor.getLong(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_NOTEID));
			bean.noteType    = cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_NOTETYPE));
			bean.chapterId     = cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_CHAPTERID));
			bean.chapterName     = cursor.getString(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_CHAPTERNAME));
			// The paragraphId column is declared integer but is read as a double.
			bean.paragraphId   =  cursor.getDouble(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_PARAGRAPHID));
			bean.paragraphOffset   =  cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_PARAGRAPHOFFSET));
			bean.versionId   = cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_VERSION));
			bean.floor       = cursor.getInt(cursor.getColumnIndex(KEY_PARAGRAPH_IDEA_EXT2));
			LOG.I("ParagraphIdeaBean", "ParagraphIdeaBean idea.floor:" + bean.floor);
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public ContentValues getContentValue(ParagraphIdeaBean bean) {
		// ideaid and ext3 are not included, so an update through these values leaves those two
		// columns unchanged.
		ContentValues values = new ContentValues();
		values.put(KEY_PARAGRAPH_IDEA_BOOKID, bean.bookId);
		values.put(KEY_PARAGRAPH_IDEA_NOTEID, bean.notesId);
		values.put(KEY_PARAGRAPH_IDEA_NOTETYPE, bean.noteType);
		values.put(KEY_PARAGRAPH_IDEA_CHAPTERID, bean.chapterId);
		values.put(KEY_PARAGRAPH_IDEA_CHAPTERNAME, bean.chapterName);
		values.put(KEY_PARAGRAPH_IDEA_PARAGRAPHID, bean.paragraphId);
		values.put(KEY_PARAGRAPH_IDEA_PARAGRAPHOFFSET, bean.paragraphOffset);
		values.put(KEY_PARAGRAPH_IDEA_VERSION, bean.versionId);
		values.put(KEY_PARAGRAPH_IDEA_EXT2, bean.floor);
		return values;
	}

	@Override
	public long update(ParagraphIdeaBean paragraphIdeaBean) {
		long row = 0;
		// A null bean returns 0 without touching the database.
		if (paragraphIdeaBean == null)
			return row;
		try {
			// The SET values include noteid, which is written back with the same value it was
			// matched on.
			row = getDataBase().update(getTableName(), getContentValue(paragraphIdeaBean), KEY_PARAGRAPH_IDEA_NOTEID + "=?", new String[] { String.valueOf(paragraphIdeaBean.notesId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
