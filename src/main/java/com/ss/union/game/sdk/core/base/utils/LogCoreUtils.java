package com.ss.union.game.sdk.core.base.utils;

import com.ss.union.game.sdk.common.util.logger.Logger2;

public class LogCoreUtils {
    public static void logInit(String msg) {
        Logger2.log("LG_Init", msg);
    }

    public static void logPermission(String msg) {
        Logger2.log("LG_Permission", msg);
    }

    public static void logBrowser(String msg) {
        Logger2.log("LG_Browser", msg);
    }
}
