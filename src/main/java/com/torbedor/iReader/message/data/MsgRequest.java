package com.torbedor.iReader.message.data;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the message server, signed for the current user. A path starting with "/" is
 * on the server's base; one starting with "?" is a call ("?ca=...") of the client API script.
 * The callback hears the answer's text on the main thread, or the failure.
 */
public class MsgRequest {

    public static final String CLIENT_API = URL.URL_BASE_PHP + "/client/api";

    private final String mUrl;
    private final Map<String, String> mParams = new HashMap<>();

    public MsgRequest(String path, Map<String, String> params) {
        mUrl = path.startsWith("?") ? CLIENT_API + path : URL.URL_BASE_PHP + path;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    mParams.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** A GET with the parameters in the query. */
    public void execute(final CommonCallback<String> callback) {
        String url = mUrl;
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            url = com.torbedor.iReader.tools.Util.pinUrlParam(url, e.getKey() + "=" + android.net.Uri.encode(e.getValue()));
        }
        channel(callback).getUrlString(URL.appendURLParam(url));
    }

    /** A POST of the parameters as a form. */
    public void executeForResult(final CommonCallback<String> callback) {
        channel(callback).request(URL.appendURLParam(mUrl), mParams);
    }

    private HttpChannel channel(final CommonCallback<String> callback) {
        return new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object param) {
                if (eventType == HttpEvent.EVENT_ON_RESPONSE) {
                    callback.onComplete(String.valueOf(param));
                } else if (eventType == HttpEvent.EVENT_ON_ERROR) {
                    callback.onFail(new Exception(String.valueOf(param)));
                }
            }
        });
    }
}
