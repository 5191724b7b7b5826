package fendevia.utils;

import com.ss.union.game.sdk.common.util.ResourceUtil;

/**
 * Another name for ResourceUtil's drawable lookup.
 */
public class ResourceUtils {
    public static int getDrawableId(String name) {
        return ResourceUtil.getDrawableId(name);
    }
}
