package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

/**
 * A book with notes on the cloud: its key, name and counts.
 */
public class NoteBook implements Serializable {
    public String mUnique;
    public String mBookName;
    public int mBookType;
    public long mLastUpdateTime;
    public int mMarknums;
    public int mNotenums;
    public String mReadpercent;
    public String mReadpostion;
}
