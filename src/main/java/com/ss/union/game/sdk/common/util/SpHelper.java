package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preferences files of the SDK.
 */
public class SpHelper {
    private final SharedPreferences prefs;

    private SpHelper(String name) {
        prefs = ContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpHelper getPrefs(String name) {
        return new SpHelper(name);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
