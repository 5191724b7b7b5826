package fendevia.util;

import fendevia.playerlog.PlayerLogger;

/**
 * The video player's log.
 */
public class LogUtils {
    public static void log(String msg) {
        PlayerLogger.log("LG_Video", msg);
    }
}
