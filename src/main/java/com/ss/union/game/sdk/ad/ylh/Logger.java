package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.common.util.logger.Logger2;

public class Logger {

    public static void log(String tag, String id, String msg) {
        Logger2.log("YLH_" + tag, "[" + id + "] " + msg);
    }
}
