/*
 * Builds a map of SDK identity and environment values. The platform name and version come from a
 * class reached by reflection, and fixed defaults are used when that lookup fails or returns an
 * empty string. Each call builds a new HashMap, so changes a caller makes never reach other
 * callers.
 */
package com.ss.union.game.sdk.core.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.reflect.Reflect;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;

import java.util.HashMap;
import java.util.Map;

public class LGSDKParam {

    private static final String KEY_SDK_PLATFORM_KEY = "lg_sdk_real_platform";
    private static final String KEY_SDK_PLATFORM_VERSION_KEY = "lg_sdk_real_platform_version";
    private static final String KEY_SDK_PLATFORM_APPLOG_ID = "lg_sdk_platform_aid";
    private static final String KEY_SDK_PLATFORM_OHAYOO_ID = "lg_sdk_platform_vid";
    private static final String KEY_SDK_PLATFORM_SERVER_ENV = "lg_sdk_platform_server_env";
    private static final String KEY_SDK_PLATFORM_RUNNING_ENV = "lg_sdk_platform_running_env";

    @NonNull
    public static Map<String, String> commonParam() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_SDK_PLATFORM_KEY, sdkPlatform());
        param.put(KEY_SDK_PLATFORM_VERSION_KEY, sdkVersion());
        param.put(KEY_SDK_PLATFORM_APPLOG_ID, AppIdManager.apAppID());
        param.put(KEY_SDK_PLATFORM_OHAYOO_ID, AppIdManager.lgAppID());
        param.put(KEY_SDK_PLATFORM_SERVER_ENV, LGUris.getServerEnv());
        param.put(KEY_SDK_PLATFORM_RUNNING_ENV, "DEVICE");
        return param;
    }

    /**
     * Calls "platform" on the named class through Reflect. Any Throwable falls back to
     * "Distribution_SDK", as does a null or empty result; this covers a missing class or method
     * and a result that is not a String and fails the cast.
     */
    private static String sdkPlatform() {
        String platform = null;
        try {
            platform = (String) Reflect.forClass("com.ss.union.game.sdk.common.platform.a").call("platform").get();
            if (!TextUtils.isEmpty(platform)) {
                return platform;
            }
        } catch (Throwable ignored) {
        }
        return "Distribution_SDK";
    }

    /**
     * Same lookup pattern as sdkPlatform, but it calls "version" and falls back to "1042".
     */
    private static String sdkVersion() {
        String version = null;
        try {
            version = (String) Reflect.forClass("com.ss.union.game.sdk.common.platform.a").call("version").get();
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (Throwable ignored) {
        }
        return "1042";
    }
}
