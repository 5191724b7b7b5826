package fendevia.util;

import android.text.TextUtils;

/**
 * Checks of device ids (udid, openudid).
 */
public class IdUtils {

    /**
     * An id is valid when it is not empty and not only zeros and dashes (the value some devices
     * give when no id can be had).
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !id.matches("[0\\-]+");
    }

    /**
     * Two ids are the same when both are empty or they are equal.
     */
    public static boolean isSame(String a, String b) {
        return TextUtils.isEmpty(a) ? TextUtils.isEmpty(b) : a.equals(b);
    }
}
