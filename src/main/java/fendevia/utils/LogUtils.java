package fendevia.utils;

/**
 * Another name for the video player's log.
 */
public class LogUtils {
    public static void d(String msg) {
        fendevia.util.LogUtils.log(msg);
    }
}
