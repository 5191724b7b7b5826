package com.ss.union.game.sdk.common.util;

import android.content.Context;

/**
 * Holds the application context of the SDK.
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        setContext(context);
    }

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
