package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudListener;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * One request of the cloud notes; its answer's body goes to the parser, whose result reaches the
 * listener (onError(code) on failure). Cancelled, it reports nothing.
 */
public class BookEndLoader {
    interface Parser {
        Object parse(JSONObject body) throws Exception;
    }

    private final HttpChannel mChannel = new HttpChannel();

    BookEndLoader(final Parser parser, final CloudListener listener) {
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel channel, int eventType, Object param) {
                if (eventType != HttpEvent.EVENT_ON_RESPONSE) {
                    listener.onError(-1);
                    return;
                }
                java.util.ArrayList result = new java.util.ArrayList();
                try {
                    JSONObject json = new JSONObject((String) param);
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        listener.onError(code);
                        return;
                    }
                    result.add(parser.parse(json.optJSONObject("body")));
                } catch (Exception e) {
                    listener.onError(-1);
                    return;
                }
                listener.onFinish(result);
            }
        });
    }

    HttpChannel getChannel() {
        return mChannel;
    }

    public void cancel() {
        mChannel.cancel();
    }
}
