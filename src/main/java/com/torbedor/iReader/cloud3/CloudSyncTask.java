package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

import fendevia.store.BookStore;

/**
 * One sync of the cloud shelf: asks the server for the books changed since a time (0 = all) and
 * hands them to the listener on the main thread.
 */
public class CloudSyncTask {
    private final HttpChannel mChannel = new HttpChannel();

    CloudSyncTask(final ICloudBookShelfListener<CloudBook> listener, final long lastTime) {
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel channel, int eventType, Object param) {
                if (eventType == HttpEvent.EVENT_ON_ERROR) {
                    listener.onError(String.valueOf(param));
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) param);
                    if (json.optInt("code", -1) != 0) {
                        listener.onError(json.optString("msg"));
                        return;
                    }
                    JSONObject body = json.getJSONObject("body");
                    ArrayList<CloudBook> books = CloudUtil.parseCloudBookList(body.optJSONArray(CloudUtil.BOOKS_KEY));
                    BookStore.getInstance().setLastSyncTime(body.optLong("syncTime"));
                    if (lastTime == 0) {
                        // A full sync sends the whole shelf: it replaces what was stored.
                        BookStore.getInstance().clear();
                    }
                    listener.onFinish(1, books, 0, body.optInt(CloudUtil.TOTAL_KEY));
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        });
        mChannel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_BOOK_LIST + "?lastTime=" + lastTime));
    }

    public void cancel() {
        mChannel.cancel();
    }
}
