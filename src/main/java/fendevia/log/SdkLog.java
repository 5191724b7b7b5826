package fendevia.log;

import com.ss.union.game.sdk.common.util.logger.Logger2;

/**
 * The SDK services' log.
 */
public class SdkLog {
    public static void log(String msg) {
        Logger2.log("LG_SDK", msg);
    }
}
