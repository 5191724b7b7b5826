/*
 * Persists a per-user channel and preference record in the "channel" table, converting
 * ChannelModel to and from columns through getContentValue and getBean. Every query, update and
 * delete selects rows by the user name that Account reports at the moment of the call, and
 * getContentValue writes that same name. The model therefore carries no key of its own, and a
 * record follows whoever is logged in. One eagerly created instance is shared through getInstance,
 * and failures are caught and returned as a null model or a zero row count.
 */
package com.torbedor.iReader.bookLibrary.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookLibrary.model.ChannelModel;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ChannelDao extends AbsDAO<ChannelModel> {

    private static final String KEY_MY_CHANNEL         = "myChannel";
    private static final String KEY_MORE_CHANNEL       = "moreChannel";
    private static final String KEY_ACTIVITY           = "activity";
    private static final String KEY_PREFERENCE         = "preferenceKey";              // 用户偏好
    private static final String KEY_TIME_STAMP         = "timestamp";
    private static final String KEY_USER_ID            = "USER_ID";
    private static final String KEY_ACT_DEL            = "ext1";                       //活动点击删除后删除的数据
    private static final String KEY_NAVLIST            = "ext2";

    private static final String KEY_PARAGRAPH_IDEA_EXT3 = "ext3";
    private static final String KEY_PARAGRAPH_IDEA_EXT4 = "ext4";

    /**
     * Created when the class loads, so every getInstance caller shares this one DAO and its table
     * definition.
     */
    private static ChannelDao channelDao = new ChannelDao();

    public static ChannelDao getInstance(){
        return channelDao;
    }

    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {
        ArrayList<DBAdapter.Column> columns = new ArrayList<>();
        // The autoincrement _ID is not read by getBean, so rows are told apart here only by
        // USER_ID.
        columns.add(new DBAdapter.Column(BaseColumns._ID, "integer primary key autoincrement"));
        columns.add(new DBAdapter.Column(KEY_USER_ID, "text"));
        columns.add(new DBAdapter.Column(KEY_MY_CHANNEL, "text"));
        columns.add(new DBAdapter.Column(KEY_MORE_CHANNEL, "text"));
        columns.add(new DBAdapter.Column(KEY_ACTIVITY, "text"));
        columns.add(new DBAdapter.Column(KEY_PREFERENCE, "text"));
        columns.add(new DBAdapter.Column(KEY_TIME_STAMP, "text"));
        columns.add(new DBAdapter.Column(KEY_ACT_DEL, "text"));
        columns.add(new DBAdapter.Column(KEY_NAVLIST, "text"));
        columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_EXT3, "text"));
        columns.add(new DBAdapter.Column(KEY_PARAGRAPH_IDEA_EXT4, "text"));
        return columns;
    }

    @Override
    public String getTableName() {
        return "channel";
    }

    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    /**
     * 根据当前用户查数据
     */
    public ChannelModel queryALL() {
        // Stays null when the user has no row or the query throws, so callers of queryALL must
        // handle a null result.
        ChannelModel channelModel = null;
        Cursor cursor = null;
        try {
            cursor = getDataBase().query(getTableName(), null, KEY_USER_ID + "=?",
                    new String[]{Account.getInstance().getUserName()}, null, null, null);
            // Only the first matching row is mapped; if several rows share the user name, the rest
            // are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                channelModel = getBean(cursor);
            }
        } catch (Exception e) {

        } finally {
            // Runs on both the success and the exception path, so the cursor is released even when
            // the query or the mapping fails.
            Util.close(cursor);
        }
        return channelModel;
    }

    /**
     * 根据userName删除数据
     * @param model 删除的数据bean
     * @return 删除的行数，出错时为0
     */
    @Override
    public long delete(ChannelModel model) {
        long result = 0;
        try {
            // The selection uses the current account's user name, so one call removes every row
            // stored for that user; two such rows give a result of 2.
            result = getDataBase().delete(getTableName(), KEY_USER_ID + "=?",
                    new String[]{Account.getInstance().getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If a column is absent, getColumnIndex yields -1 and the read throws; the catch then returns
     * the model with only the fields read before that point, not null.
     */
    @Override
    protected ChannelModel getBean(Cursor cursor) {
        // Every saved model field is restored from its column.
        ChannelModel channelModel = null;
        try {
            channelModel = new ChannelModel();
            channelModel.myChannel = cursor.getString(cursor.getColumnIndex(KEY_MY_CHANNEL));
            channelModel.moreChannel = cursor.getString(cursor.getColumnIndex(KEY_MORE_CHANNEL));
            channelModel.activity = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY));
            channelModel.actDel = cursor.getString(cursor.getColumnIndex(KEY_ACT_DEL));
            channelModel.navList = cursor.getString(cursor.getColumnIndex(KEY_NAVLIST));
            channelModel.preferenceKey = cursor.getString(cursor.getColumnIndex(KEY_PREFERENCE));
            channelModel.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIME_STAMP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelModel;
    }

    @Override
    protected ContentValues getContentValue(ChannelModel channelModel) {
        ContentValues values = new ContentValues();
        // The user name is taken from the account at save time, which is what lets queryALL,
        // update and delete find this row again later.
        values.put(KEY_USER_ID, Account.getInstance().getUserName());
        values.put(KEY_MY_CHANNEL, channelModel.myChannel);
        values.put(KEY_MORE_CHANNEL, channelModel.moreChannel);
        values.put(KEY_ACTIVITY, channelModel.activity);
        values.put(KEY_ACT_DEL, channelModel.actDel);
        values.put(KEY_PREFERENCE, channelModel.preferenceKey);
        values.put(KEY_TIME_STAMP, channelModel.timestamp);
        values.put(KEY_NAVLIST, channelModel.navList);
        return values;
    }

    @Override
    public long update(ChannelModel channelModel) {
        // A null model is rejected before the database is touched and reported as zero rows
        // changed.
        if(channelModel == null) return 0;
        long result = 0;
        try {
            // Rewrites the mapped columns for all rows of the current user; if that user has no
            // row yet, nothing is inserted and the result is 0.
            result = getDataBase().update(getTableName(), getContentValue(channelModel), KEY_USER_ID + "=?",
                    new String[]{Account.getInstance().getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
