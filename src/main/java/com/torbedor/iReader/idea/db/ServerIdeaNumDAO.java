/*
 * Keeps the number of server ideas for each book, chapter and group position in the serverIdeaNum
 * table, using the same IdeaDbManager accessor as the idea table. getContentValue and getBean
 * convert a ServerIdeaNum to and from a row, with the isPercent column written from isParagraph.
 * insert stores one count, and query rebuilds a chapter-to-group-to-count map for one kind of
 * count. The delete methods clear rows by book, by chapter list, or everywhere outside a chapter
 * list, printing any exception instead of throwing it.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter.Column;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.idea.bean.ServerIdeaNum;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库保存云划线
 */
public class ServerIdeaNumDAO extends AbsDAO<ServerIdeaNum> {
    
    public static final String TABLE_NAME           = "serverIdeaNum";
    public static final String KEY_SERVER_IDEANUM_BOOKID     = "bookId";
    public static final String KEY_SERVER_IDEANUM_CHAPTERID  = "chapterId";
    public static final String KEY_SERVER_IDEANUM_NUM        = "num";
    public static final String KEY_SERVER_IDEANUM_GROUPID    = "groupid";
    public static final String KEY_SERVER_IDEANUM_ISPERCENT  = "isPercent";
    public static final String KEY_SERVER_IDEANUM_EXT1       = "ext1";
    public static final String KEY_SERVER_IDEANUM_EXT2       = "ext2";
    
    /**
     * Made once at class load and returned by getInstance.
     */
    private static ServerIdeaNumDAO instance = new ServerIdeaNumDAO();
    
    public ServerIdeaNumDAO(){
    }
    
    public static ServerIdeaNumDAO getInstance(){
        return instance;
    }
    
    @Override
    protected Database getDataBase(){
        return IdeaDbManager.getDatabase();
    }
    
    @Override
    public ArrayList<Column> getTableColumn() {
        ArrayList<Column> tableColumn = new ArrayList<Column>();
        // getBean reads rows by position and expects this order: _ID 0, bookId 1, chapterId 2,
        // groupid 3, isPercent 4, num 5. Inserting or reordering a column ahead of these would
        // shift those reads.
        tableColumn.add(new Column(BaseColumns._ID, "integer primary key autoincrement"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_BOOKID, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_CHAPTERID, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_GROUPID, "DOUBLE(0, 17)"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_ISPERCENT, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_NUM, "integer"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_EXT1, "text"));
        tableColumn.add(new Column(KEY_SERVER_IDEANUM_EXT2, "text"));
        return tableColumn;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getIndexSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE INDEX IF NOT EXISTS ");
        sb.append(getTableName() + "_bookId_isPercent");
        sb.append(" ON ");
        sb.append(getTableName());
        sb.append("(");
        sb.append(KEY_SERVER_IDEANUM_BOOKID);
        sb.append(",");
        sb.append(KEY_SERVER_IDEANUM_ISPERCENT);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public ServerIdeaNum getBean(Cursor cursor) {
        // Only the first six positions are read. ext1 and ext2 are neither read here nor written
        // by getContentValue.
        ServerIdeaNum item = new ServerIdeaNum();
        item.bookId    = cursor.getInt(1);
        item.chapterId = cursor.getInt(2);
        item.groupId   = cursor.getDouble(3);
        // A stored 1 marks a paragraph count, 0 a percent count, as the queries read it.
        item.isParagraph = cursor.getInt(4) == 1;
        item.num       = cursor.getInt(5);
        return item;
    }

    @Override
    public ContentValues getContentValue(ServerIdeaNum item) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SERVER_IDEANUM_BOOKID, item.bookId);
        cv.put(KEY_SERVER_IDEANUM_CHAPTERID, item.chapterId);
        cv.put(KEY_SERVER_IDEANUM_GROUPID, item.groupId);
        cv.put(KEY_SERVER_IDEANUM_NUM, item.num);
        // isParagraph true is stored as 1, so percent counts are stored as 0, the value that query
        // and delete match when isPercent is true.
        cv.put(KEY_SERVER_IDEANUM_ISPERCENT, item.isParagraph ? 1 : 0);
        return cv;
    }
    
    @Override
    public long insert(ServerIdeaNum t) {
        long index = -1;
        try{
            // Any exception is discarded, and the method then returns -1, the starting value of
            // index. Otherwise it returns what the database insert returns.
            index  = getDataBase().insert(getTableName(), null, getContentValue(t));
        }catch(Exception e){
        }
        return index;
    }

    @Override
    public long update(ServerIdeaNum t) {
        return 0;
    }

    @Override
    public long delete(ServerIdeaNum t) {
        return 0;
    }
    
    /**
     * bookid goes unquoted into the IN list, so a comma-separated string removes several books'
     * counts at once. A null or empty string does nothing.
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
            sb.append(KEY_SERVER_IDEANUM_BOOKID);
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
     * Clears every count of the book, of both kinds and in all chapters.
     */
    public void delete(int bookId){
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("delete from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(KEY_SERVER_IDEANUM_BOOKID);
            sb.append("=");
            sb.append(bookId);
            
            getDataBase().execSQL(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void deleteExcept(int bookId,ArrayList<Integer> chapterIds){
        // A null or empty list deletes nothing, and null entries are skipped. Example: bookId 9
        // with [1, 4] runs delete from serverIdeaNum where bookId=9 and chapterId not in (1,4),
        // keeping only chapters 1 and 4 of that book.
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
            sql.append(KEY_SERVER_IDEANUM_BOOKID);
            sql.append("=");
            sql.append(bookId);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEANUM_CHAPTERID);
            sql.append(" not in ");
            sql.append(sb.toString());
            getDataBase().execSQL(sql.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void delete(int bookId,boolean isPercent,Integer ... chapterId){
        if(chapterId == null || chapterId.length == 0){
            return;
        }
        // Each chapter id is appended as given. Example: bookId 7, isPercent true, chapters 3 and
        // 4 run delete from serverIdeaNum where bookId=7 and isPercent=0 and chapterId in (3,4).
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        //删除章节
        for(int i=0;i<chapterId.length;i++){
            sb.append(chapterId[i]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try{
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ");
            sql.append(getTableName());
            sql.append(" where ");
            sql.append(KEY_SERVER_IDEANUM_BOOKID);
            sql.append("=");
            sql.append(bookId);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEANUM_ISPERCENT);
            sql.append("=");
            // isPercent true matches a stored 0, the value a percent count is written as.
            sql.append(isPercent ? 0 : 1);
            sql.append(" and ");
            sql.append(KEY_SERVER_IDEANUM_CHAPTERID);
            sql.append(" in ");
            sql.append(sb.toString());
            getDataBase().execSQL(sql.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public ConcurrentHashMap<Integer,ConcurrentHashMap<Double,Integer>> query(int bookId,boolean isPercent,Integer... chapterId){
        // A null or empty chapter list returns null. Otherwise the result maps each chapter to a
        // map from group position to count, filled in one pass over rows sorted by chapter, then
        // group.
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
        
        String sql = "select * from " + getTableName() + " where " + KEY_SERVER_IDEANUM_BOOKID + " = " 
                  + bookId + " and " + KEY_SERVER_IDEANUM_ISPERCENT + "=" + (isPercent ? 0 : 1) + " and " + KEY_SERVER_IDEANUM_CHAPTERID + " in " + sb.toString()
                  + " order by " + KEY_SERVER_IDEANUM_CHAPTERID + "," + KEY_SERVER_IDEANUM_GROUPID;

        Cursor cursor = null;
        ConcurrentHashMap<Integer,ConcurrentHashMap<Double,Integer>> mapChapters = null;
        try{
            cursor = getDataBase().rawQuery(sql, null);
            // This map is allocated only after rawQuery succeeds, so a failure there yields null,
            // and one during reading yields what was gathered.
            mapChapters = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double,Integer>>();
            ConcurrentHashMap<Double,Integer> map = null;
            int chapterId_old = -1;
            double groupId_old = -1;
            while(cursor.moveToNext()){
                ServerIdeaNum item = getBean(cursor);
                if(chapterId_old != item.chapterId){
                    chapterId_old = item.chapterId;
                    // Resetting to -1 lets the first group of the new chapter be recorded.
                    groupId_old = -1;
                    map = new ConcurrentHashMap<Double, Integer>();
                    mapChapters.put(item.chapterId, map);
                }
                
                // Only the first row returned for each group within a chapter is kept; a later row
                // with the same groupId is skipped, not added. Example: rows (2, 0.5, num 4), (2,
                // 0.5, num 7), (2, 1.0, num 3) give {2: {0.5: 4, 1.0: 3}}.
                if(groupId_old != item.groupId){
                    groupId_old = item.groupId;
                    map.put(item.groupId, item.num);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            Util.close(cursor);
        }
        return mapChapters;
    }
}
