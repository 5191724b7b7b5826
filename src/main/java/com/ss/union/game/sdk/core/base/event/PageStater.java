package com.ss.union.game.sdk.core.base.event;

import android.content.Context;

import com.ss.union.game.sdk.core.applog.AppLogManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Page events of the SDK's screens, sent through AppLog with the event headers.
 */
public class PageStater {
    private static Context context;

    public static void init(Context ctx, Object config) {
        context = ctx;
    }

    public static class V1 {
        public static void onEvent(String page, String action) {
            onEvent(page, action, null);
        }

        public static void onEvent(String page, String action, String value) {
            try {
                JSONObject params = new JSONObject();
                for (Map.Entry<String, String> e : EventJSONHeaders.getInstance().getHeaders().entrySet()) {
                    params.put(e.getKey(), e.getValue());
                }
                params.put("page", page);
                params.put("action", action);
                if (value != null) {
                    params.put("value", value);
                }
                AppLogManager.getInstance().onEventV3("lg_page_event", params);
            } catch (Exception ignored) {
            }
        }
    }
}
