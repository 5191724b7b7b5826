package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes books from the cloud shelf on the server. The callback gets 5 on success, 0 on failure,
 * with the ids and the caller's backup string.
 */
public class CloudBookDeleteTask {
    private final String mIds;
    private final String mBackup;
    private HttpChannel mChannel;

    public interface DeleteCallback {
        void onDeleteResult(int code, String deleteIds, String backup);
    }

    public CloudBookDeleteTask(String ids, String backup) {
        mIds = ids;
        mBackup = backup;
    }

    public void execute(final DeleteCallback callback) {
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel channel, int eventType, Object param) {
                int code = 0;
                try {
                    if (eventType == HttpEvent.EVENT_ON_RESPONSE && new JSONObject((String) param).optInt("code", -1) == 0) {
                        code = 5;
                    }
                } catch (Exception e) {
                }
                callback.onDeleteResult(code, mIds, mBackup);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("bookIds", mIds);
        mChannel.request(URL.appendURLParam(URL.URL_CLOUD_DELETE_BOOKS), params);
    }

    public void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
