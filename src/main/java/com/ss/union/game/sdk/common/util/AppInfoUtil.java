package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtil {
    private static PackageInfo info() {
        try {
            Context context = ContextHolder.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getAppVersionCode() {
        PackageInfo info = info();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = info();
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
