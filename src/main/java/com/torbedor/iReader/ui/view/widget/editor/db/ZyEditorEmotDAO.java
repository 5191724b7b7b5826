/*
 * Stores editor stickers in the table zyeditoremot through a shared singleton that plugs the
 * schema, the row mapping and the table name into the AbsDAO base. Rows come out through getBean
 * and go in through getContentValue. The valid flag is kept in the ext1 text column, so both
 * directions and the query filter agree that only the text '0' means invalid. queryAll lists
 * usable stickers grouped by pack, while update and delete address a single row by id and report
 * failure through their return value instead of throwing.
 */
package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

/**
 * 编辑器表情表
 */
public class ZyEditorEmotDAO extends AbsDAO<EmotInfo> {

    /**
     * getTableColumn, getBean, getContentValue and the raw query all refer to these names, so
     * renaming one changes the table layout for all of them.
     */
    public static final String KEY_EDITOR_EMOT_ID = "id";
    public static final String KEY_EDITOR_EMOT_PACKID = "pack_id";
    public static final String KEY_EDITOR_EMOT_NAME = "name";
    public static final String KEY_EDITOR_EMOT_ORDER = "show_order"; // 同组表情排序，值越小越靠前
    public static final String KEY_EDITOR_EMOT_ICON = "sticker_url"; // 表情对应的显示图片URL
    public static final String KEY_EDITOR_EMOT_STYLE = "style";
    public static final String KEY_EDITOR_EMOT_ROW = "row";
    public static final String KEY_EDITOR_EMOT_STR = "sticker_str";
    public static final String KEY_EDITOR_EMOT_UPDATEDTIME = "updated_time";
    public static final String KEY_EDITOR_EMOT_EXT1 = "ext1"; // valid (0:无效)
    public static final String KEY_EDITOR_EMOT_EXT2 = "ext2";

    private static ZyEditorEmotDAO instance = new ZyEditorEmotDAO();

    public static ZyEditorEmotDAO getInstance() {
        return instance;
    }

    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {
        ArrayList<DBAdapter.Column> list = new ArrayList<DBAdapter.Column>();
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_ID, "integer primary key autoincrement"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_PACKID, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_NAME, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_ORDER, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_ICON, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_STYLE, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_ROW, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_STR, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_UPDATEDTIME, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_EXT1, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_EMOT_EXT2, "text"));
        return list;
    }

    public ArrayList<EmotInfo> queryAll() {
        ArrayList<EmotInfo> group_bool_list = new ArrayList<EmotInfo>();

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(getTableName());
        // The explicit null test is needed because an SQL comparison with NULL is never true, so
        // ext1!='0' alone would drop rows whose ext1 was never set. An empty string also passes,
        // which matches getBean's rule.
        sql.append(" where ").append(KEY_EDITOR_EMOT_EXT1).append(" is null or ").append(KEY_EDITOR_EMOT_EXT1).append("!='0' ");
        // Sorts by pack first, then by show_order ascending within a pack, with id breaking ties
        // so that equal orders come back in the same sequence.
        sql.append(" order by ").append(KEY_EDITOR_EMOT_PACKID)
                .append(", ").append(KEY_EDITOR_EMOT_ORDER).append(", ").append(KEY_EDITOR_EMOT_ID);
        Cursor cursor = null;
        try {
            cursor = getDataBase().execRawQuery(sql.toString());
            // A null cursor or a failed query leaves the list empty, so callers get an empty list
            // rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotInfo group_book = getBean(cursor);
                    // getBean returns null for a row it cannot read, and such rows are skipped
                    // instead of ending the whole list.
                    if (group_book != null) {
                        group_bool_list.add(group_book);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group_bool_list;
    }

    @Override
    public long delete(EmotInfo object) {
        // Returns -1 when the delete throws; the exception is swallowed, so callers learn of a
        // failure only through this value.
        long result = -1;
        try {
            result = getDataBase().delete(getTableName(), KEY_EDITOR_EMOT_ID + "=?", new String[]{String.valueOf(object.id)});
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected EmotInfo getBean(Cursor c) {
        try {
            EmotInfo emotInfo = new EmotInfo();
            // Any exception while reading a column makes this method return null for the whole
            // row.
            emotInfo.id = c.getInt(c.getColumnIndex(KEY_EDITOR_EMOT_ID));
            emotInfo.pack_id = c.getInt(c.getColumnIndex(KEY_EDITOR_EMOT_PACKID));
            emotInfo.name = c.getString(c.getColumnIndex(KEY_EDITOR_EMOT_NAME));
            emotInfo.order = c.getInt(c.getColumnIndex(KEY_EDITOR_EMOT_ORDER));
            emotInfo.sticker_url = c.getString(c.getColumnIndex(KEY_EDITOR_EMOT_ICON));
            emotInfo.style = c.getInt(c.getColumnIndex(KEY_EDITOR_EMOT_STYLE));
            emotInfo.row = c.getInt(c.getColumnIndex(KEY_EDITOR_EMOT_ROW));
            emotInfo.sticker_str = c.getString(c.getColumnIndex(KEY_EDITOR_EMOT_STR));
            emotInfo.updated_time = c.getLong(c.getColumnIndex(KEY_EDITOR_EMOT_UPDATEDTIME));

            String ext1 = c.getString(c.getColumnIndex(KEY_EDITOR_EMOT_EXT1));
            // Only the exact text '0' marks a sticker invalid; null, empty or any other value
            // reads as valid, e.g. '1' or '' both give valid 1.
            if (StringUtil.isEmpty(ext1) || !"0".equals(ext1)) {
                emotInfo.valid = 1;
            } else {
                emotInfo.valid = 0;
            }
            return emotInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ContentValues getContentValue(EmotInfo object) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_EDITOR_EMOT_ID, object.id);
        cv.put(KEY_EDITOR_EMOT_PACKID, object.pack_id);
        cv.put(KEY_EDITOR_EMOT_NAME, object.name);
        cv.put(KEY_EDITOR_EMOT_ORDER, object.order);
        cv.put(KEY_EDITOR_EMOT_ICON, object.sticker_url);
        cv.put(KEY_EDITOR_EMOT_STYLE, object.style);
        cv.put(KEY_EDITOR_EMOT_ROW, object.row);
        cv.put(KEY_EDITOR_EMOT_STR, object.sticker_str);
        cv.put(KEY_EDITOR_EMOT_UPDATEDTIME, object.updated_time);
        // The int valid goes into the text column ext1, where SQLite's text affinity stores 0 as
        // '0', the value that queryAll and getBean treat as invalid.
        cv.put(KEY_EDITOR_EMOT_EXT1, object.valid);
        return cv;
    }

    @Override
    public long update(EmotInfo object) {
        // A null bean returns 0, the same value that a thrown exception leaves, so the result
        // cannot tell the two cases apart.
        if (object == null) {
            return 0;
        }
        long result = 0;
        try {
            ContentValues cv = getContentValue(object);
            // Matches the row by id alone; the values also carry the same id, so the row keeps its
            // key.
            result = getDataBase().update(getTableName(), cv, KEY_EDITOR_EMOT_ID + "=?",
                    new String[]{String.valueOf(object.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "zyeditoremot";
    }
}
