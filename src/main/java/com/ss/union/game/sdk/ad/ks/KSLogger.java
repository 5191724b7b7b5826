package com.ss.union.game.sdk.ad.ks;

import com.ss.union.game.sdk.common.util.logger.Logger2;

public class KSLogger {

    public static void log(String tag, String id, String msg) {
        Logger2.log("KS_" + tag, "[" + id + "] " + msg);
    }
}
