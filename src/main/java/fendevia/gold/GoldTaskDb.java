/*
 * Stores gold tasks per user in the CoinTask SQLite table, where each row's write time in txt1 is
 * compared against local midnight from startOfDayMillis to tell today's rows from older ones. The
 * constructor calls init, which opens a writable database through GoldDbHelper into mDB. Every
 * read and write runs inside beginTransaction, setTransactionSuccessful and endTransaction. Rows
 * are matched by user (txt) and task type (int2): insert adds a row, update rewrites the rows for
 * that pair, and hasTask and queryTask look for an enabled row written today.
 */
package fendevia.gold;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.DB.BaseDatabase;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;
import java.util.Date;

import fendevia.db.GoldDbHelper;

public class GoldTaskDb extends BaseDatabase {
    public static final String DB_NAME = "gold2.db";
    public static final int DB_VERSION = 1;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "CoinTask";

    public static final String COL_ID = "_id";
    /**
     * 用户名
     */
    public static final String COL_TXT = "txt";
    /**
     * 任务组 id
     */
    public static final String COL_INT = "int";
    /**
     * Holds the separate type argument given to insert and update, not the task's own type, which
     * goes to int2.
     */
    public static final String COL_INT1 = "int1";
    /**
     * 任务类型
     */
    public static final String COL_INT2 = "int2";
    /**
     * 任务总个数
     */
    public static final String COL_INT3 = "int3";
    /**
     * 任务剩余个数
     */
    public static final String COL_INT4 = "int4";
    /**
     * 任务状态
     */
    public static final String COL_INT5 = "int5";
    /**
     * 保存写入时间
     */
    public static final String COL_TXT1 = "txt1";
    public static final String COL_TXT2 = "txt2";
    public static final String COL_TXT3 = "txt3";
    public static final String COL_TXT4 = "txt4";
    public static final String COL_TXT5 = "txt5";


    public static final String UNSET_VALUE = "-1";
    /**
     * 表示开启的任务
     */
    public static final String ENABLED_VALUE = "1";

    /**
     * If init fails, the error is only logged and no exception reaches the caller.
     */
    public GoldTaskDb() {
        init();
    }

    /**
     * 今日开始于时间的毫秒数
     * 即, 今天零点时刻的毫秒数
     *
     * @return 毫秒
     */
    private long startOfDayMillis() {
        // Uses the default time zone of Calendar.getInstance, so a time of 15:42:10.123 yields
        // 00:00:00.000 of that same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        // 今日开始
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 删除今天之前的任务
     *
     * @param uid 用户id
     * @return 是否成功
     */
    boolean deleteExpiredTasks(String uid) {
        String sql = "delete from  "
                // 表
                + TABLE_NAME
                + " where "
                // 用户id
                + COL_TXT + "='" + String.valueOf(uid).replace("'", "''") + "'"
                // 创建于今天之前的数据需要删除
                + " and " + COL_TXT1 + "<'" + startOfDayMillis() + "'";

        boolean ret;
        // The transaction is marked successful whatever execSQL returns, so ret is the only sign
        // of failure.
        beginTransaction();
        ret = execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return ret;
    }

    /**
     * 今天是否有指定类型的任务
     *
     * @param uid  用户id
     * @param type 任务类型
     * @return 是否存在
     */
    public boolean hasTask(String uid, int type) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where "
                    // uid
                    + COL_TXT + "=? and"
                    // 任务类型
                    + " " + COL_INT2 + "=? and"
                    // 任务可用
                    + " " + COL_INT5 + "=? and"
                    // 任务是今天的
                    + " " + COL_TXT1 + ">?"
                    + " order by " + COL_TXT1 + " DESC ";//按照创建时间降序
            cursor = rawQuery(sql, new String[]{uid, type + "", ENABLED_VALUE, String.valueOf(startOfDayMillis())});

            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            }
        } catch (SQLiteException e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            // The read is committed in finally, even after an exception.
            setTransactionSuccessful();
            endTransaction();
        }
        LOG.I("Gold2", "db queryHasTask 结果:" + ret + ",uid=" + uid + ",type=" + type);
        return ret;
    }

    /**
     * 查询指定用户, 指定类型, 指定状态的今日task
     *
     * @param uid  用户id
     * @param type 任务类型
     * @return 满足条件的第一个task
     */
    public GoldTasknd queryTask(String uid, int type) {
        GoldTasknd task = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where "
                    // uid
                    + COL_TXT + "=? and"
                    // 任务类型
                    + " " + COL_INT2 + "=? and"
                    // 任务可用
                    + " " + COL_INT5 + "=? and"
                    // 任务是今天的
                    + " " + COL_TXT1 + ">?"
                    + " order by " + COL_TXT1 + " DESC ";//按照创建时间降序

            cursor = rawQuery(sql, new String[]{uid, type + "", ENABLED_VALUE, String.valueOf(startOfDayMillis())});
            if (cursor != null && cursor.moveToFirst()) {
                task = new GoldTasknd();
                task.setGroupId(cursor.getInt(cursor.getColumnIndex(COL_INT)));
                task.setRemainCount(cursor.getInt(cursor.getColumnIndex(COL_INT4)));
                task.setTotalCount(cursor.getInt(cursor.getColumnIndex(COL_INT3)));
            }
        } catch (SQLiteException e) {
            // 查询失败时返回已取到的结果
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return task;
    }


    @Override
    public synchronized void close() {
        super.close();
        // Clearing mDB after the superclass close leaves this object holding no reference to the
        // closed handle.
        mDB = null;
    }

    @Override
    public void init() {
        SQLiteOpenHelper dbHelper = new GoldDbHelper(IreaderApplication.getInstance());
        try {
            mDB = dbHelper.getWritableDatabase();
            LOG.I("gold2", mDB.toString());
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Adds a new row and replaces nothing, so two calls for the same user and type leave two rows,
     * and queryTask then picks the newer one. Status comes from the item and txt1 from the current
     * time, each written as a quoted literal; a null item returns false before any SQL.
     */
    public boolean insert(String username, GoldTasknd item, int type) {
        if (item == null) {
            return false;
        }
        String sql = "insert into " + TABLE_NAME
                + " ("
                + COL_TXT + " ,"
                + COL_INT + " ,"
                + COL_INT1 + " ,"
                + COL_INT2 + " ,"
                + COL_INT3 + " ,"
                + COL_INT4 + " ,"
                + COL_INT5 + " ,"
                + COL_TXT1
                + ")"
                + " VALUES "
                + "("
                + "'" + String.valueOf(username).replace("'", "''") + "'"
                + "," + "'" + item.getGroupId() + "'"
                + "," + "'" + type + "'"
                + "," + "'" + item.getType() + "'"
                + "," + "'" + item.getTotalCount() + "'"
                + "," + "'" + item.getRemainCount() + "'"
                + "," + "'" + item.getStatus() + "'"
                + "," + "'" + Util.getServerTimeOrPhoneTime() + "'"
                + ")";

        boolean result = false;
        beginTransaction();
        result = execSQL(sql);
        LOG.I("Gold2", "db insert,任务:" + item.toString());
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    @Override
    public synchronized void open() {
        super.open();
    }

    /**
     * Rewrites every row matching the user and item type, whatever its day, and stamps txt1 with
     * the current time, so an old row updated today passes the today filter again. The user and
     * int2 columns stay unchanged.
     */
    public boolean update(String uid, GoldTasknd item, int type) {
        if (item == null) {
            return false;
        }
        String sql = "UPDATE " + TABLE_NAME
                + " SET " + COL_INT + " ='" + item.getGroupId() + "'"
                + "," + COL_INT1 + " ='" + type + "'"
                + "," + COL_INT3 + " ='" + item.getTotalCount() + "'"
                + "," + COL_INT4 + " ='" + item.getRemainCount() + "'"
                + "," + COL_INT5 + " ='" + item.getStatus() + "'"
                + "," + COL_TXT1 + " ='" + Util.getServerTimeOrPhoneTime() + "'"
                + " where "
                // username
                + " ( "
                + COL_TXT + " ='" + String.valueOf(uid).replace("'", "''") + "'"
                // 任务类型
                + " and "
                + COL_INT2 + " ='" + item.getType() + "'"
                + " ) ";

        boolean result = false;
        beginTransaction();
        result = execSQL(sql);
        LOG.I("Gold2", "db update ,任务:" + item.toString());
        setTransactionSuccessful();
        endTransaction();
        return result;
    }
}
