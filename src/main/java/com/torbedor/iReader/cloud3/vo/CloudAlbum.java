package com.torbedor.iReader.cloud3.vo;

/**
 * One row of the cloud shelf lists (books, bought albums, reserves): the selection state and the
 * keys the lists sort by.
 */
public class CloudAlbum {
    public boolean mSelect;
    public boolean mIsInBookShelf;

    /** Time the list sorts newest first by; 0 when unknown. */
    public long getTime() {
        return 0;
    }

    /** Key the list sorts by name with. */
    public String getPinYin() {
        return "";
    }
}
