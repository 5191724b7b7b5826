package com.ss.union.game.sdk.common.util;

import android.os.Build;

public class RomUtils {
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
