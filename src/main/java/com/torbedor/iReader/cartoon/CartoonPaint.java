package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;

/**
 * One chapter (picture set) of a comic.
 */
public class CartoonPaint extends DownloadData {
    public String mCartoonId;
    public String mCartoonName;
    public int mPaintId;
    public String mPaintName;
    public long mPaintSize;
    public boolean isFree;
    public boolean isBuy;

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        return mPaintId;
    }

    @Override
    public int getType() {
        return CartoonTool.TYPE_CARTOON;
    }

    public boolean isDownloaded() {
        return CartoonDownloadManager.getInstance().getChapterDownloadPath(mCartoonId, mPaintId) != null;
    }
}
