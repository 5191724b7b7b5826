package com.torbedor.iReader.core.download;

/**
 * A running transfer that its owner may cancel.
 */
public class DownloadRequest {
    private volatile boolean mCanceled;

    public void cancel() {
        mCanceled = true;
    }
}
