package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences file "lg_sdk_sp" (also read and written through SpManager).
 */
public class PreferenceStore {
    static final String FILE = "lg_sdk_sp";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
