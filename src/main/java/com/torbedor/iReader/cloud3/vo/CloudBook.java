package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.tools.FILE;

/**
 * A book of the user's cloud shelf.
 */
public class CloudBook extends CloudAlbum {
    public int mBookId;
    public int mLastestCid;
    public int mResType;
    public int mStatus;
    public int mEpubSerial;
    public int mRelEbkId;
    public int mIsAsset;
    /** 0 not downloaded, 1 downloading, 2 paused, 3 waiting, 4 downloaded. */
    public int mDownStatus;
    public String mFileName;
    public String mAuthor;
    public long mUpdateTime;

    private String mFilePath;
    private String mItemId;
    private String mResId;
    private String mResStyle;

    public String getFilePath() {
        if (mFilePath == null) {
            mFilePath = PATH.getBookDir() + mFileName;
        }
        return mFilePath;
    }

    public void setFilePath(String path) {
        mFilePath = path;
    }

    public boolean isEpubSerial() {
        return mEpubSerial == 1;
    }

    public String getBookName() {
        return FILE.getNameNoPostfix(mFileName == null ? "" : mFileName);
    }

    public String getBookId() {
        return String.valueOf(mBookId);
    }

    @Override
    public long getTime() {
        return mUpdateTime;
    }

    @Override
    public String getPinYin() {
        return SearchLocalBookUtil.getPinYin(getBookName());
    }

    /** Exposure event fields (item id, resource id, resource style). */
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public void setResStyle(String resStyle) {
        mResStyle = resStyle;
    }
}
