package com.torbedor.iReader.privilege;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * Loads the promotion line the server shows over the VIP button (body.tip); nothing when the
 * request fails or was cancelled.
 */
public class TipTextLoader {
    public interface TipCallback {
        void onTip(String text);
    }

    private boolean cancelled;

    public void load(final TipCallback callback) {
        PluginRely.getUrlString(false, URL.URL_VIP_TIP, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... extra) {
                if (cancelled || event != 5) {
                    return;
                }
                try {
                    callback.onTip(new JSONObject((String) data).getJSONObject("body").optString("tip"));
                } catch (Exception e) {
                    // no tip
                }
            }
        }, null);
    }

    public void cancel() {
        cancelled = true;
    }
}
