package com.ss.union.game.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtils {
    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    public static boolean isAppForeground() {
        return ActivityTracker.isForeground();
    }
}
