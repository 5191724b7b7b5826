package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes reserves on the server. The listener gets 5 on success, 0 on failure, with the book ids
 * and the caller's row indexes.
 */
public class DeleteReserveTask {
    private final String mBookIds;
    private final String mReserveIds;
    private final String mIndex;
    private DeleteListener mListener;
    private HttpChannel mChannel;

    public interface DeleteListener {
        void onResult(int resultCode, String data, String index);
    }

    public DeleteReserveTask(String bookIds, String reserveIds, String index) {
        mBookIds = bookIds;
        mReserveIds = reserveIds;
        mIndex = index;
    }

    public void setOnDeleteListener(DeleteListener listener) {
        mListener = listener;
    }

    public void start() {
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
                if (mListener != null) {
                    mListener.onResult(code, mBookIds, mIndex);
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("bookIds", mBookIds);
        params.put("reserveIds", mReserveIds);
        mChannel.request(URL.appendURLParam(URL.URL_CLOUD_DELETE_RESERVE), params);
    }

    public void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
