/*
 * Keeps the ideas fetched from the server in the serverIdea table, using the database that
 * IdeaDbManager supplies, and reads them back for the reader. getTableColumn and getIndexSql
 * describe the table and its (bookId, isPercent) index. getContentValue and getBean convert an
 * IdeaItem to and from a row, with the extras carried as JSON in ext2. The delete methods and
 * queries build their SQL as strings from the key constants, and each catches any exception by
 * printing its stack trace instead of throwing it. query nests its results by chapter, then group,
 * then a list of ideas, while queryParagraphList and queryPercentList return flat lists through
 * queryList.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter.Column;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云划线数据库
 */
public class ServerIdeaDAO extends AbsDAO<IdeaItem> {

    public static final String TABLE_NAME           = "serverIdea";
    public static final String KEY_SERVER_IDEA_BOOKID     = "bookId";
    public static final String KEY_SERVER_IDEA_NICKNAME   = "nickName";
    public static final String KEY_SERVER_IDEA_USERID     = "userId";
    public static final String KEY_SERVER_IDEA_CIRCLEID   = "circleid";
    public static final String KEY_SERVER_IDEA_TOPICID    = "topicId";
    public static final String KEY_SERVER_IDEA_CONTENT    = "content";
    public static final String KEY_SERVER_IDEA_CHAPTERID  = "chapterId";
    public static final String KEY_SERVER_IDEA_GROUPID    = "groupid";
    public static final String KEY_SERVER_IDEA_ISPERCENT  = "isPercent";
    public static final String KEY_SERVER_IDEA_UNIQUECE   = "uniquecheck";
    public static final String KEY_SERVER_IDEA_AVATAR     = "avatar";
    public static final String KEY_SERVER_IDEA_AVATAR_FRAME = "avatarFrame";
    public static final String KEY_SERVER_IDEA_EXT1 = "ext1";
    /**
     * ext2 是json
     */
    public static final String KEY_SERVER_IDEA_EXT2 = "ext2";

    /**
     * Created when the class loads, and getInstance hands out this object, though the public
     * constructor lets callers make others.
     */
    private static ServerIdeaDAO instance = new ServerIdeaDAO();

    public ServerIdeaDAO(){
    }

    @Override
    protected Database getDataBase(){
        return IdeaDbManager.getDatabase();
    }

    public static ServerIdeaDAO getInstance(){
        return instance;
    }

    @Override
    public ArrayList<Column> getTableColumn() {
        ArrayList<Column> tableColumn = new ArrayList<Column>();
        // _ID is the only key, and no other column is declared unique, so the schema itself does
        // not stop the same idea from being stored twice.
        tableColumn.add(new Column(BaseColumns._ID, "integer primary key autoincrement"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_BOOKID, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_CHAPTERID, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_GROUPID, "DOUBLE(0, 17)"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_CIRCLEID, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_TOPICID, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_CONTENT, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_NICKNAME, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_USERID, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_ISPERCENT, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_UNIQUECE, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_AVATAR, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_EXT1, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEA_EXT2, "text"));
        return tableColumn;
    }

    @Override
    public String getTableName(){
        return TABLE_NAME;
    }

    @Override
    public String getIndexSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE INDEX IF NOT EXISTS ");
        // The index is named serverIdea_bookId_isPercent. bookId leads it because every delete and
        // query filters on bookId, and the paragraph and percent variants also filter on
        // isPercent. IF NOT EXISTS lets the statement run again without error.
        sb.append(getTableName() + "_bookId_isPercent");
        sb.append(" ON ");
        sb.append(getTableName());
        sb.append("(");
        sb.append(KEY_SERVER_IDEA_BOOKID);
        sb.append(",");
        sb.append(KEY_SERVER_IDEA_ISPERCENT);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public IdeaItem getBean(Cursor cursor) {
        // Columns are looked up by name, so this method does not depend on the order that
        // getTableColumn lists. The cursor must already be positioned on a row.
        IdeaItem item = new IdeaItem();
        item.bookId = cursor.getInt(cursor.getColumnIndex(KEY_SERVER_IDEA_BOOKID));
        item.chapterId = cursor.getInt(cursor.getColumnIndex(KEY_SERVER_IDEA_CHAPTERID));
        item.groupId = cursor.getDouble(cursor.getColumnIndex(KEY_SERVER_IDEA_GROUPID));
        item.topic_id = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_TOPICID));
        item.content = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_CONTENT));
        item.nickName = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_NICKNAME));
        item.userId = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_USERID));
        item.uniqueCheck = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_UNIQUECE));
        item.avatar = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_AVATAR));
        // ext2 holds the JSON that getContentValue writes from item.ext.toJson(). Parsing it fills
        // item.ext before its fields are copied out below.
        String ext = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_EXT2));
        item.ext.parse(ext);
        item.circle_id = cursor.getString(cursor.getColumnIndex(KEY_SERVER_IDEA_CIRCLEID));
        // A stored 0 marks a percent idea, as the queries and deletes read it; getContentValue
        // writes the same.
        item.isPercent = cursor.getInt(cursor.getColumnIndex(KEY_SERVER_IDEA_ISPERCENT)) == 0;
        // isParagraph is always the opposite of isPercent, so each row is exactly one of the two
        // kinds.
        item.isParagraph = !item.isPercent;
        item.ext1 = cursor.getInt(cursor.getColumnIndex(KEY_SERVER_IDEA_EXT1));

        // The like state, like count, author flag, VIP flag and level have no columns of their
        // own. They exist only inside the ext2 JSON and are copied here from the parsed ext.
        item.liked = item.ext.liked;
        item.likeNum = item.ext.likeNum;
        item.isAuthor = item.ext.isAuthor;
        item.is_vip = item.ext.isVip;
        item.level = item.ext.level;
        return item;
    }

    @Override
    public ContentValues getContentValue(IdeaItem item) {
        // _ID is not put, so the autoincrement column gets its value from the database on insert.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SERVER_IDEA_BOOKID, item.bookId);
        cv.put(KEY_SERVER_IDEA_CHAPTERID, item.chapterId);
        cv.put(KEY_SERVER_IDEA_GROUPID, item.groupId);
        cv.put(KEY_SERVER_IDEA_USERID, item.userId);
        cv.put(KEY_SERVER_IDEA_CIRCLEID, item.circle_id);
        cv.put(KEY_SERVER_IDEA_TOPICID, item.topic_id);
        cv.put(KEY_SERVER_IDEA_CONTENT, item.content);
        cv.put(KEY_SERVER_IDEA_NICKNAME, item.nickName);
        cv.put(KEY_SERVER_IDEA_UNIQUECE, item.uniqueCheck);
        cv.put(KEY_SERVER_IDEA_AVATAR, item.avatar);
        // Percent ideas are stored as 0, paragraph ideas as 1.
        cv.put(KEY_SERVER_IDEA_ISPERCENT, item.isPercent ? 0 : 1);
        cv.put(KEY_SERVER_IDEA_EXT1, item.ext1);
        // All extras are stored as one JSON string, which getBean reads back with item.ext.parse.
        cv.put(KEY_SERVER_IDEA_EXT2, item.ext.toJson());
        return cv;
    }

    @Override
    public long update(IdeaItem t) {
        return 0;
    }

    @Override
    public long delete(IdeaItem t) {
        return 0;
    }

    /**
     * bookid goes unquoted into an IN list, so it may hold several comma-separated ids. For
     * example, "12,34" runs delete from serverIdea where bookId in (12,34). A null or empty string
     * returns before any SQL is built.
     */
    public void delete(String bookid){
        if(TextUtils.isEmpty(bookid)){
            return;
        }
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("delete from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(KEY_SERVER_IDEA_BOOKID);
            sb.append(" in ");
            sb.append("(");
            sb.append(bookid);
            sb.append(")");
            getDataBase().execSQL(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Removes every idea of one book, of both kinds and in all chapters.
     */
    public void delete(int bookId){
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("delete from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(KEY_SERVER_IDEA_BOOKID);
            sb.append("=");
            sb.append(bookId);
            getDataBase().execSQL(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 除了给出的id集合，其他全部删除
     * @param bookId
     * @param chapterIds
     */
    public void deleteExcept(int bookId,ArrayList<Integer> chapterIds){
        // A null or empty list deletes nothing. Null entries are skipped, and the trailing comma
        // is dropped before the closing bracket. Example: bookId 9 with [1, null, 4] runs delete
        // from serverIdea where bookId=9 and chapterId not in (1,4), so ideas of both kinds in
        // chapters 1 and 4 are kept.
        if(chapterIds == null || chapterIds.size() == 0){
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("(");
        //删除章节
        for(int i=0;i<chapterIds.size();i++){
            Integer id = chapterIds.get(i);
            if(id != null){
                sb.append(id.intValue());
                sb.append(",");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try{
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ");
            sql.append(getTableName());
            sql.append(" where ");
            sql.append(KEY_SERVER_IDEA_BOOKID);
            sql.append("=");
            sql.append(bookId);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEA_CHAPTERID);
            sql.append(" not in ");
            sql.append(sb.toString());
            getDataBase().execSQL(sql.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes only the listed chapters' ideas of one kind, with the list built as in deleteExcept.
     * Example: bookId 9, isPercent false, [2, 3] runs delete from serverIdea where bookId=9 and
     * isPercent=1 and chapterId in (2,3).
     */
    public void delete(int bookId,boolean isPercent,ArrayList<Integer> chapterIds){
        if(chapterIds == null || chapterIds.size() == 0){
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("(");
        //删除章节
        for(int i=0;i<chapterIds.size();i++){
            Integer id = chapterIds.get(i);
            if(id != null){
                sb.append(id.intValue());
                sb.append(",");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try{
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ");
            sql.append(getTableName());
            sql.append(" where ");
            sql.append(KEY_SERVER_IDEA_BOOKID);
            sql.append("=");
            sql.append(bookId);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEA_ISPERCENT);
            sql.append("=");
            sql.append(isPercent ? 0 : 1);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEA_CHAPTERID);
            sql.append(" in ");
            sql.append(sb.toString());
            getDataBase().execSQL(sql.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes one group of ideas, matched by equality on the stored double, so groupId must be the
     * very value that was written. A null groupId returns with nothing deleted.
     */
    public void delete(int bookId,boolean isPercent,int chapterId,Double groupId){
        if(groupId == null){
            return;
        }
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("delete from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(KEY_SERVER_IDEA_BOOKID);
            sb.append("=");
            sb.append(bookId);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_ISPERCENT);
            sb.append("=");
            sb.append(isPercent ? 0 : 1);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_CHAPTERID);
            sb.append(" = ");
            sb.append(chapterId);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_GROUPID);
            sb.append(" = ");
            sb.append(groupId);
            getDataBase().execSQL(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes a half-open range of groups, excluding startGroupId and including endGroupId.
     * Example: start 0.2 and end 0.5 remove groups 0.3 and 0.5 but keep 0.2. If either bound is
     * null, the method returns before building SQL.
     */
    public void delete(int bookId,boolean isPercent,int chapterId,Double startGroupId,Double endGroupId){

        if(startGroupId == null || endGroupId == null){
            return;
        }
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("delete from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(KEY_SERVER_IDEA_BOOKID);
            sb.append("=");
            sb.append(bookId);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_ISPERCENT);
            sb.append("=");
            sb.append(isPercent ? 0 : 1);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_CHAPTERID);
            sb.append(" = ");
            sb.append(chapterId);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_GROUPID);
            sb.append("> ");
            sb.append(startGroupId);
            sb.append(" and ");
            sb.append(KEY_SERVER_IDEA_GROUPID);
            sb.append("<= ");
            sb.append(endGroupId);
            getDataBase().execSQL(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 按章节及自定义ID编号查找划线内容
     * @param bookId 本书ID
     * @param isPercent
     * @param chapterId 要查找的章节
     * @return
     */
    public ConcurrentHashMap<Integer,ConcurrentHashMap<Double,ArrayList<IdeaItem>>> query(int bookId,boolean isPercent,Integer... chapterId){
        // A null or empty chapter list returns null rather than an empty map.
        if(chapterId == null || chapterId.length == 0){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for(int i=0;i<chapterId.length;i++){
            sb.append(chapterId[i]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        
        // Sorting by chapter, then group, lets the loop below group rows in one pass, opening a
        // new map or list only when the value changes.
        String sql = "select * from " + getTableName() + " where " + KEY_SERVER_IDEA_BOOKID + "=" 
                  + bookId + " and " + KEY_SERVER_IDEA_ISPERCENT + "=" + (isPercent ? 0 : 1)+ " and " + KEY_SERVER_IDEA_CHAPTERID + " in " + sb.toString()
                  + " order by " + KEY_SERVER_IDEA_CHAPTERID + "," + KEY_SERVER_IDEA_GROUPID;
        
        Cursor cursor = null;
        ConcurrentHashMap<Integer,ConcurrentHashMap<Double,ArrayList<IdeaItem>>> mapChapters = null;
        try{
            cursor = getDataBase().rawQuery(sql, null);
            // This map is created only after rawQuery succeeds. A failure in rawQuery therefore
            // returns null, while a failure during reading returns the rows gathered so far.
            mapChapters = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double,ArrayList<IdeaItem>>>();
            ConcurrentHashMap<Double,ArrayList<IdeaItem>> groups = null;
            int chapterId_old = -1;
            double groupId_old = -1;
            ArrayList<IdeaItem> items = null;
            while(cursor.moveToNext()){
                IdeaItem item = getBean(cursor);
                if(chapterId_old != item.chapterId){
                    chapterId_old = item.chapterId;
                    // NaN never equals any double, so the first row of each new chapter always
                    // opens a fresh list, even when its groupId matches the last group of the
                    // previous chapter.
                    groupId_old = Double.NaN;
                    groups = new ConcurrentHashMap<Double, ArrayList<IdeaItem>>();
                    mapChapters.put(item.chapterId, groups);
                }
                
                if(groupId_old != item.groupId){
                    groupId_old = item.groupId;
                    items = new ArrayList<IdeaItem>();
                    groups.put(item.groupId, items);
                }
                
                // Example: rows (chapter 3, group 1.0) twice, then (3, 2.5), then (5, 1.0) give
                // {3: {1.0: [a, b], 2.5: [c]}, 5: {1.0: [d]}}.
                items.add(item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Runs on every path, including when rawQuery threw and cursor is still null.
            Util.close(cursor);
        }
        return mapChapters;
    }
    
    /**
     * Returns only paragraph ideas (stored isPercent 1) of a single group, matched exactly. A null
     * chapter or null group returns null.
     */
    public ArrayList<IdeaItem> queryParagraphList(int bookId,Integer chapterId,Double groupId){
        if(chapterId == null || groupId == null){
            return null;
        }
        String sql = "select * from " + getTableName() + " where " + KEY_SERVER_IDEA_BOOKID + " = " 
                + bookId + " and " + KEY_SERVER_IDEA_ISPERCENT +"=" + 1 + " and " + KEY_SERVER_IDEA_CHAPTERID + "=" + chapterId.intValue()
                + " and " + KEY_SERVER_IDEA_GROUPID + "=" + groupId.doubleValue();
        return queryList(sql);
    }

    /**
     * Returns only percent ideas (stored 0) whose group lies in the closed range startPostion to
     * endPostion, both ends included, unlike the half-open range delete. Example: 0.2 to 0.5
     * returns groups 0.2, 0.3 and 0.5.
     */
    public ArrayList<IdeaItem> queryPercentList(int bookId,Integer chapterId,Double startPostion,Double endPostion){
        if(chapterId == null || startPostion == null || endPostion == null){
            return null;
        }
        String sql = "select * from " + getTableName() + " where " + KEY_SERVER_IDEA_BOOKID + " = " 
                + bookId + " and " + KEY_SERVER_IDEA_ISPERCENT +"=" + 0 + " and " + KEY_SERVER_IDEA_CHAPTERID + "=" + chapterId.intValue()
                + " and " + KEY_SERVER_IDEA_GROUPID +">=" + startPostion + " and " + KEY_SERVER_IDEA_GROUPID + "<=" + endPostion;
        return queryList(sql);
    }
    
    /**
     * Turns each row of sql into an IdeaItem through getBean. No rows gives an empty list. An
     * exception from rawQuery gives null, and one during reading gives the items read before it.
     */
    private ArrayList<IdeaItem> queryList(String sql){
        Cursor cursor = null;
        ArrayList<IdeaItem> mNetIdeaSections = null;
        try{
            cursor = getDataBase().rawQuery(sql, null);
            mNetIdeaSections = new ArrayList<IdeaItem>();
            while(cursor.moveToNext()){
                mNetIdeaSections.add(getBean(cursor));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            Util.close(cursor);
        }
        return mNetIdeaSections;
    }

}
