package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

/**
 * A bought audio album of the cloud shelf, as the voice asset list sends it.
 */
public class Album extends CloudAlbum {
    public int id;
    public int type;
    public String name = "";
    public String author = "";
    /** Time of purchase, ms. */
    public long time;

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getPinYin() {
        return SearchLocalBookUtil.getPinYin(name);
    }
}
