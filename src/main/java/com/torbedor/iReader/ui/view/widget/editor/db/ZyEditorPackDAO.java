/*
 * Stores emoticon pack records (EmotPackInfo) in the "zyeditorpack" table of the shared DBAdapter
 * database by supplying AbsDAO with a table name, a column schema and the two mappings between a
 * bean and a row. getContentValue turns a pack into column values for writes, and getBean rebuilds
 * a pack from the current cursor row. delete and update match rows on the id column. queryAll
 * reads every row sorted by display order and then by id, and returns an empty list rather than
 * null when it finds nothing or fails.
 */
package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

/**
 * Singleton DAO: all callers share the one instance returned by getInstance.
 */
public class ZyEditorPackDAO extends AbsDAO<EmotPackInfo> {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static ZyEditorPackDAO instance = new ZyEditorPackDAO();
    public static ZyEditorPackDAO getInstance() {
        return instance;
    }

    // 表名
    private static final String TABLE_NAME = "zyeditorpack";

    // "id" 表情本id
    public static final String KEY_EDITOR_PACK_ID          = "id";
    // "name" 表情本名称
    public static final String KEY_EDITOR_PACK_NAME        = "name";
    // 表情入口支持情况
    public static final String KEY_EDITOR_PACK_SUPPORT     = "support_entrace";
    // 表情类型, 0代表文字表情，1代表图片表情
    public static final String KEY_EDITOR_PACK_TYPE        = "type";
    // 表情包地址
    public static final String KEY_EDITOR_PACK_PACKURL     = "pack_url";
    // 表情在列表中显示宽度
    public static final String KEY_EDITOR_PACK_SHOWWIDTH   = "show_width";
    // 表情在列表中显示高度
    public static final String KEY_EDITOR_PACK_SHOWHEIGHT  = "show_height";
    // 表情在选择界面中宽度
    public static final String KEY_EDITOR_PACK_EDITWIDTH   = "edit_width";
    // 表情在选择界面中高度
    public static final String KEY_EDITOR_PACK_EDITHEIGHT  = "edit_height";
    // 选表情界面的行数
    public static final String KEY_EDITOR_PACK_ROW         = "row";
    // 选表情界面的列数
    public static final String KEY_EDITOR_PACK_COL         = "col";
    // 表情的展示顺序
    public static final String KEY_EDITOR_PACK_ORDER       = "show_order";
    // 资源包的封面图
    public static final String KEY_EDITOR_PACK_ICON        = "icon";
    // 描述1
    public static final String KEY_EDITOR_PACK_DESC1       = "desc1";
    // 描述2
    public static final String KEY_EDITOR_PACK_DESC2       = "desc2";
    // 基础价格
    public static final String KEY_EDITOR_PACK_BASEPRICE   = "base_price";
    // 金额
    public static final String KEY_EDITOR_PACK_AMOUNT      = "amount";
    // 是否免费
    public static final String KEY_EDITOR_PACK_FREE        = "is_free";
    // 是否已拥有
    public static final String KEY_EDITOR_PACK_OWN         = "own";
    // 最后更新时间
    public static final String KEY_EDITOR_PACK_UPDATEDTIME = "updated_time";
    // 预留字段
    public static final String KEY_EDITOR_PACT_EXT1        = "ext1";
    public static final String KEY_EDITOR_PACT_EXT2        = "ext2";

    /**
     * Each method here asks for the database again through this call, so all reads and writes go
     * to the DBAdapter singleton.
     */
    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Schema as name/type pairs: id is the autoincrement primary key, sizes, grid counts, order,
     * flags and update time are integers, and prices and amount are stored as text.
     */
    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {
        ArrayList<DBAdapter.Column> list = new ArrayList<>();
        // Column names come from the KEY_ constants, so a rename must keep the schema,
        // getContentValue, getBean and the where clauses in step.
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_ID, "integer primary key autoincrement"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_NAME, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_SUPPORT, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_TYPE, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_PACKURL, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_SHOWWIDTH, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_SHOWHEIGHT, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_EDITWIDTH, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_EDITHEIGHT, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_ROW, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_COL, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_ORDER, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_ICON, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_DESC1, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_DESC2, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_BASEPRICE, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_AMOUNT, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_FREE, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_OWN, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACK_UPDATEDTIME, "integer"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACT_EXT1, "text"));
        list.add(new DBAdapter.Column(KEY_EDITOR_PACT_EXT2, "text"));
        return list;
    }

    /**
     * Builds the column values used for writes; update passes the whole set, so every mapped
     * column of the matching row is rewritten from the bean.
     */
    @Override
    protected ContentValues getContentValue(EmotPackInfo pack) {
        ContentValues values = new ContentValues();
        // The id is put explicitly, so a written row keeps the pack's own id instead of one SQLite
        // would assign, and update writes back the id it matched on.
        values.put(KEY_EDITOR_PACK_ID, pack.id);
        values.put(KEY_EDITOR_PACK_NAME, pack.name);
        values.put(KEY_EDITOR_PACK_SUPPORT, pack.support_entrace);
        values.put(KEY_EDITOR_PACK_TYPE, pack.type);
        values.put(KEY_EDITOR_PACK_PACKURL, pack.pack_url);
        values.put(KEY_EDITOR_PACK_SHOWWIDTH, pack.show_width);
        values.put(KEY_EDITOR_PACK_SHOWHEIGHT, pack.show_height);
        values.put(KEY_EDITOR_PACK_EDITWIDTH, pack.edit_width);
        values.put(KEY_EDITOR_PACK_EDITHEIGHT, pack.edit_height);
        values.put(KEY_EDITOR_PACK_ROW, pack.row);
        values.put(KEY_EDITOR_PACK_COL, pack.col);
        values.put(KEY_EDITOR_PACK_ORDER, pack.order);
        values.put(KEY_EDITOR_PACK_ICON, pack.icon);
        values.put(KEY_EDITOR_PACK_DESC1, pack.desc1);
        values.put(KEY_EDITOR_PACK_DESC2, pack.desc2);
        values.put(KEY_EDITOR_PACK_BASEPRICE, pack.base_price);
        values.put(KEY_EDITOR_PACK_AMOUNT, pack.amount);
        values.put(KEY_EDITOR_PACK_FREE, pack.is_free);
        values.put(KEY_EDITOR_PACK_OWN, pack.own);
        values.put(KEY_EDITOR_PACK_UPDATEDTIME, pack.updated_time);
        return values;
    }

    /**
     * Rebuilds a pack from the cursor's current row by looking each column up by name, so the
     * column order of the query does not matter.
     */
    @Override
    protected EmotPackInfo getBean(Cursor c) {
        // Any exception while reading a column is printed and the method returns null; queryAll
        // drops such rows instead of failing the whole read.
        try {
            EmotPackInfo pack = new EmotPackInfo();
            pack.id = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_ID));
            pack.name = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_NAME));
            pack.support_entrace = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_SUPPORT));
            pack.type = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_TYPE));
            pack.pack_url = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_PACKURL));
            pack.show_width = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_SHOWWIDTH));
            pack.show_height = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_SHOWHEIGHT));
            pack.edit_width = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_EDITWIDTH));
            pack.edit_height = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_EDITHEIGHT));
            pack.row = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_ROW));
            pack.col = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_COL));
            pack.order = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_ORDER));
            pack.icon = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_ICON));
            pack.desc1 = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_DESC1));
            pack.desc2 = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_DESC2));
            pack.base_price = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_BASEPRICE));
            pack.amount = c.getString(c.getColumnIndex(KEY_EDITOR_PACK_AMOUNT));
            pack.is_free = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_FREE));
            pack.own = c.getInt(c.getColumnIndex(KEY_EDITOR_PACK_OWN));
            // updated_time is read as a long, while the other integer columns are read as int.
            pack.updated_time = c.getLong(c.getColumnIndex(KEY_EDITOR_PACK_UPDATEDTIME));
            return pack;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch block; a successful read returns from inside the try.
        return null;
    }

    /**
     * Deletes the row whose id equals pack.id, passed as a bound string argument, and returns the
     * count from the database.
     */
    @Override
    public long delete(EmotPackInfo pack) {
        // Stays -1 when the delete throws; a null pack also ends here, because reading pack.id
        // inside the try throws and is swallowed.
        long rows = -1;
        try {
            rows = getDataBase().delete(getTableName(), KEY_EDITOR_PACK_ID + " =?", new String[]{String.valueOf(pack.id)});
        } catch (Exception e) {
        }
        return rows;
    }

    /**
     * Rewrites the row with the same id as the pack and returns the count reported by the
     * database.
     */
    @Override
    public long update(EmotPackInfo pack) {
        // 0 is returned both for a null pack, which never touches the database, and when the
        // update throws.
        long rows = 0;
        if (pack == null) {
            return rows;
        }
        try {
            rows = getDataBase().update(getTableName(), getContentValue(pack), KEY_EDITOR_PACK_ID + " =?", new String[]{String.valueOf(pack.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Loads all packs with the query "select * from zyeditorpack order by show_order , id", so
     * packs with equal show_order come out in id order.
     */
    public ArrayList<EmotPackInfo> queryAll() {
        // Created before the query so callers get an empty list, not null, when there are no rows
        // or the query fails.
        ArrayList<EmotPackInfo> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ").append(getTableName())
                .append(" order by ").append(KEY_EDITOR_PACK_ORDER).append(" , ").append(KEY_EDITOR_PACK_ID);
        Cursor cursor = null;
        try {
            cursor = getDataBase().execRawQuery(builder.toString());
            // A null or empty cursor skips the loop; moveToNext starts before the first row, so
            // the first call lands on row one.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotPackInfo emotInfo = getBean(cursor);
                    // A row that getBean could not read comes back as null and is left out.
                    if (emotInfo != null) {
                        list.add(emotInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
