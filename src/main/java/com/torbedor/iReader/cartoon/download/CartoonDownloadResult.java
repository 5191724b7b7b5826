package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * A comic chapter's download state, sent to the screen with messages 910003 (start) to 910007.
 */
public class CartoonDownloadResult {
    public final String mCartoonId;
    public final int mPaintId;
    public final DOWNLOAD_INFO mDOWNLOAD_INFO;

    public CartoonDownloadResult(String cartoonId, int paintId, DOWNLOAD_INFO info) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mDOWNLOAD_INFO = info;
    }
}
