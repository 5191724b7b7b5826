package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.voice.RelationManager;

/**
 * The link between a book and its audio edition (or back), as the server gives it; kept for
 * RelationManager.EXPIRE_MILLIS.
 */
public class Relation {
    public long id = -1;
    public int bookId;
    public int relationBookId;
    public int relationFineBookId;
    public int relationBookType;
    public int relationType;
    public long time;
    /** the name of the page that asked, kept in ext1 */
    public String relationListener;

    /**
     * A relation names another book.
     */
    public boolean isValid() {
        return relationBookId > 0 || relationFineBookId > 0;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - time > RelationManager.EXPIRE_MILLIS;
    }

    /**
     * The two books match chapter by chapter (relation type 1).
     */
    public boolean isRelationByChapter() {
        return relationType == 1;
    }
}
