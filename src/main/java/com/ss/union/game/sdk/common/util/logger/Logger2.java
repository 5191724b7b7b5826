package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

/**
 * The SDK's logger: writes to logcat when debugEnabled, each tag prefixed with tagPrefix.
 */
public class Logger2 {
    public static boolean DEBUG = false;
    public static volatile boolean debugEnabled = false;
    public static volatile String tagPrefix = "LGSDK";

    private static String tag(String tag) {
        return tagPrefix + "_" + tag;
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        log("Core", msg);
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(tagPrefix, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }
}
