package fendevia.util;

/**
 * Another name for the SDK's ContextHolder.
 */
public class ContextHolder {
    public static android.content.Context getContext() {
        return com.ss.union.game.sdk.common.util.ContextHolder.getContext();
    }
}
