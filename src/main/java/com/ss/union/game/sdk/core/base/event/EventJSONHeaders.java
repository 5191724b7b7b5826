package com.ss.union.game.sdk.core.base.event;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Header values sent with every SDK event.
 */
public class EventJSONHeaders {
    private static final EventJSONHeaders INSTANCE = new EventJSONHeaders();
    private final Map<String, String> headers = new HashMap<>();

    public static EventJSONHeaders getInstance() {
        return INSTANCE;
    }

    public synchronized void update(String key, String value) {
        headers.put(key, value);
    }

    public synchronized Map<String, String> getHeaders() {
        return new HashMap<>(headers);
    }

    /**
     * An id of this install, made once and kept in the preferences.
     */
    public String getOpenUDID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lg_event_headers", Context.MODE_PRIVATE);
        String id = sp.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("openudid", id).apply();
        }
        return id;
    }
}
