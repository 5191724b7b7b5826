package com.ralnevan.insight.files;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "npth";

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
