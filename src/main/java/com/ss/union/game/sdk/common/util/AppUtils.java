package com.ss.union.game.sdk.common.util;

import android.content.Context;

public class AppUtils {
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static String getPackageName() {
        return packageName != null ? packageName : ContextHolder.getContext().getPackageName();
    }
}
