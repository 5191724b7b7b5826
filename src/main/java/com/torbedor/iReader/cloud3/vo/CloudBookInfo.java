package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;

/**
 * A cloud book's detail: where to download it and how.
 */
public class CloudBookInfo {
    public String bookId;
    public String name;
    public int type;
    public String downloadUrl;
    public String suffix;
    public int version;
    public boolean getDrmAuth;
    public int noteCount;
    public String author;
    public int chapterId;
    public int sid;
    public boolean isSerialEpub;
    public BookCatalog catalog;
    public long updateTime;
}
