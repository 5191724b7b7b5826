/*
 * Maps Relation entities to the "relation" table of the shared DBAdapter database through a
 * process-wide singleton. Rows are found and deleted by book id plus relation type, and updated by
 * their autoincrement _id. Each insert also purges rows older than RelationManager.EXPIRE_MILLIS.
 * getBean, getContentValue and getTableColumn describe the same columns and must change together.
 * Database errors are printed and become null or zero results rather than exceptions.
 */
package com.torbedor.iReader.voice.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.RelationManager;
import com.torbedor.iReader.voice.entity.Relation;

import java.util.ArrayList;

public class RelationDAO extends AbsDAO<Relation> {

    private static final String KEY_BOOKID = "bookid";
    private static final String KEY_RELATIONBOOKID = "relationBookId";
    private static final String KEY_RELATIONFINEBOOKID = "relationFineBookId";
    private static final String KEY_RELATIONBOOKTYPE = "relationBookType";
    private static final String KEY_RELATIONTYPE = "relationtType";
    private static final String KEY_TIME = "time";

    private static final String KEY_EXT1 = "ext1";
    private static final String KEY_EXT2 = "ext2";
    private static final String KEY_EXT3 = "ext3";

    private static RelationDAO instance = new RelationDAO();

    public static RelationDAO getInstance() {
        return instance;
    }

    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "relation";

    }

    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {

        ArrayList<DBAdapter.Column> columns = new ArrayList<DBAdapter.Column>();
        // Only _id is a key; nothing in the schema stops two rows sharing the same book id and
        // relation type, which is why query reads only the first match.
        columns.add(new DBAdapter.Column("_id", "integer primary key autoincrement"));
        columns.add(new DBAdapter.Column(KEY_BOOKID, "integer"));
        columns.add(new DBAdapter.Column(KEY_RELATIONBOOKID, "integer"));
        columns.add(new DBAdapter.Column(KEY_RELATIONFINEBOOKID, "integer"));

        columns.add(new DBAdapter.Column(KEY_RELATIONBOOKTYPE, "integer"));
        columns.add(new DBAdapter.Column(KEY_RELATIONTYPE, "integer"));
        // Holds Relation.time in milliseconds; getBean reads it back with getLong and insert
        // compares it with a millisecond cutoff.
        columns.add(new DBAdapter.Column(KEY_TIME, "text"));

        // Of the three spare columns only ext1 is mapped here, carrying relationListener; ext2 and
        // ext3 are created but not read or written by this class.
        columns.add(new DBAdapter.Column(KEY_EXT1, "text"));
        columns.add(new DBAdapter.Column(KEY_EXT2, "text"));
        columns.add(new DBAdapter.Column(KEY_EXT3, "text"));
        return columns;
    }

    /**
     * Returns the first row matching both the relation type and the book id, or null when none
     * matches or the query throws; the cursor is closed in every case.
     */
    public Relation query(int bookId, int relationType) {

        Relation relation = null;
        Database db = getDataBase();
        String sql = "select * from " + getTableName() + " where " + KEY_RELATIONTYPE + "=" + relationType + " and " + KEY_BOOKID
                + "=" + bookId;
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                relation = getBean(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
        return relation;
    }

    @Override
    public long delete(Relation bean) {
        if (bean == null) {
            return 0L;
        }
        Database db = getDataBase();
        long rst = 0L;
        try {
            // Matches on relation type and book id rather than _id, so it removes every stored row
            // for that pair, which lets RelationManager clear an old entry before inserting the
            // fresh one.
            rst = db.delete(getTableName(), KEY_RELATIONTYPE + "=" + bean.relationType + " and " + KEY_BOOKID + "=" + bean.bookId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
    @Override
    protected Relation getBean(Cursor c) {
        // If a column read throws, the partly filled Relation is still returned, not null.
        Relation relation = null;
        try {

            relation = new Relation();
            relation.id = c.getLong(c.getColumnIndex("_id"));
            relation.bookId = c.getInt(c.getColumnIndex(KEY_BOOKID));
            relation.relationBookId = c.getInt(c.getColumnIndex(KEY_RELATIONBOOKID));
            relation.relationFineBookId = c.getInt(c.getColumnIndex(KEY_RELATIONFINEBOOKID));
            relation.relationBookType = c.getInt(c.getColumnIndex(KEY_RELATIONBOOKTYPE));
            relation.relationType = c.getInt(c.getColumnIndex(KEY_RELATIONTYPE));
            relation.time = c.getLong(c.getColumnIndex(KEY_TIME));

            relation.relationListener = c.getString(c.getColumnIndex(KEY_EXT1));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return relation;
    }
    @Override
    protected ContentValues getContentValue(Relation bean) {
        ContentValues ctv = new ContentValues();
        ctv.put(KEY_BOOKID, bean.bookId);
        ctv.put(KEY_RELATIONBOOKID, bean.relationBookId);
        ctv.put(KEY_RELATIONFINEBOOKID, bean.relationFineBookId);
        ctv.put(KEY_RELATIONBOOKTYPE, bean.relationBookType);
        ctv.put(KEY_RELATIONTYPE, bean.relationType);
        ctv.put(KEY_TIME, bean.time);
        ctv.put(KEY_EXT1, bean.relationListener);
        return ctv;
    }

    @Override
    public long insert(Relation bean) {
        long rst = super.insert(bean);
        Database db = getDataBase();
        // The cutoff is now minus two hours; for example, at a clock of 10,000,000 ms every row
        // with time below 2,800,000 is deleted, and a failed purge does not change the returned
        // insert result.
        long tm = System.currentTimeMillis() - RelationManager.EXPIRE_MILLIS;
        try {
            db.delete(getTableName(), KEY_TIME + "<" + tm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
    @Override
    public long update(Relation bean) {
        Database db = getDataBase();
        long rst = 0;
        try {
            // Uses _id as the key, so the bean must carry the id of an existing row; an id that
            // matches no row updates nothing and returns zero.
            rst = db.update(getTableName(), getContentValue(bean), "_id=" + bean.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Expects a comma-separated list of book ids that is placed directly inside an IN clause, so
     * "3,7" removes the rows of books 3 and 7; empty or null input returns without touching the
     * database.
     */
    public void delete(String bookids) {
        if (TextUtils.isEmpty(bookids)) {
            return;
        }
        try {
            Database db = getDataBase();
            db.execSQL("delete from " + getTableName() + " where " + KEY_BOOKID + " in (" + bookids
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
