package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;

/**
 * Starts syncs of the user's cloud shelf.
 */
public class CloudSyncManager {
    private static final CloudSyncManager sInstance = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return sInstance;
    }

    /** Syncs the books changed since lastTime (0 for all); the listener hears on the main thread. */
    public CloudSyncTask sync(ICloudBookShelfListener<CloudBook> listener, long lastTime) {
        return new CloudSyncTask(listener, lastTime);
    }
}
