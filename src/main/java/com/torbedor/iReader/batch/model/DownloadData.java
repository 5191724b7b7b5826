package com.torbedor.iReader.batch.model;

/**
 * One entry of the download lists (an album, a comic, a chapter or a picture set).
 * downloadStatus: -2 starting, -1 failed, 0 none, 1 running, 2 paused, 3 waiting, 4 done,
 * 8 needs paying. mCheckStatus: 0 unchecked, 1 checked, 2 not selectable.
 */
public abstract class DownloadData implements java.io.Serializable {
    public int downloadStatus;
    public int mCheckStatus;

    public abstract String getBookId();

    public abstract int getChapterId();

    public abstract int getType();

    public int getCheckedStatus() {
        return mCheckStatus;
    }

    public void setCheckStatus(int status) {
        mCheckStatus = status;
    }
}
