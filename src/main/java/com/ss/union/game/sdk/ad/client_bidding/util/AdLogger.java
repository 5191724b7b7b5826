package com.ss.union.game.sdk.ad.client_bidding.util;

import android.util.Log;

import com.ss.union.game.sdk.common.util.logger.Logger2;

public class AdLogger {

    public static void log(String tag, String id, String msg) {
        Logger2.log("CB_" + tag, "[" + id + "] " + msg);
    }

    public static void error(String tag, String id, String msg, Throwable e) {
        Logger2.error("CB_" + tag, "[" + id + "] " + msg + " " + Log.getStackTraceString(e));
    }

    public static void logError(String tag, String id, String msg, Throwable e) {
        error(tag, id, msg, e);
    }
}
