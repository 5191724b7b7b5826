package com.torbedor.iReader.cloud3;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.iReader.cloud3.vo.RestoreListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.HashMap;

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

    /**
     * Deletes the user's cloud notes of a book (type 1: bookmarks) under the given keys; the
     * answer is not waited for.
     */
    public void deleteCloudData(int type, String bookCloudId, ArrayList<String> keys) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookUuid", bookCloudId);
        params.put(CloudUtil.NOTES_TYPE_KEY, String.valueOf(type));
        params.put(CloudUtil.UNIQUE_CHECKS_KEY, TextUtils.join(",", keys));
        new HttpChannel().request(URL.appendURLParam(URL.URL_CLOUD_DELETE_NOTES), params);
    }

    /**
     * Fetches the cloud's reading position (with the notes) of the shelf book with this row id;
     * the listener gets a list holding one RestoreRsp.
     */
    public void fetchRestore(core engine, long bookRowId, RestoreListener listener) {
        BookItem item = DBAdapter.getInstance().queryBook((int) bookRowId);
        String key = CloudUtil.getBookIdentifier(item);
        if (TextUtils.isEmpty(key)) {
            listener.onError(-1);
            return;
        }
        CloudManager.getInstance().loadNoteBook(key, listener);
    }
}
