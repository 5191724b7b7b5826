package fendevia.util;

import com.ss.union.game.sdk.common.util.DensityUtil;

/**
 * SDK web pages hide their title bar when the game runs in landscape.
 */
public class TitleBarUtil {
    public static boolean shouldHideTitleBar() {
        return DensityUtil.isLandscape();
    }
}
