/*
 * Reports errors and tags to two crash-monitor instances: one registered under the host app and
 * one under the SDK's own package. Tags passed to addApmTag before initApmSDK has created both
 * instances are kept in cpTags, and at the end of initialization they are copied to both
 * instances. After that, tags go straight through. Both tag methods are synchronized on the class,
 * so no tag can be added between that copy and the switch to direct delivery. Error reports always
 * go to the app instance, and also go to the SDK instance when the message mentions SDK_PACKAGE.
 */
package com.ss.union.game.sdk.core.apm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralnevan.insight.MonitorCrash;
import com.ss.union.game.sdk.common.util.AppInfoUtil;
import com.ss.union.game.sdk.common.util.logger.Logger2;

import java.util.HashMap;
import java.util.Map;

public class ApmManager {
    /**
     * Package prefix handed to initSDK, and also searched for in reportException messages to
     * decide whether an error belongs to the SDK as well.
     */
    static final String SDK_PACKAGE = "com.ss.union.game.sdk";
    private static MonitorCrash monitorCrashApp;
    private static MonitorCrash monitorCrashSdk;
    /**
     * Tags collected while either monitor is missing. initApmSDK copies every entry but does not
     * empty the map.
     */
    private static Map<String, String> cpTags = new HashMap<>();

    private static boolean isInitFinish = false;

    public static synchronized void addApmTag(String key, String value) {
        // If either instance is missing the tag is buffered instead of sent, so a key set twice
        // before init keeps only its last value.
        if (!isInitFinish || monitorCrashApp == null || monitorCrashSdk == null) {
            cpTags.put(key, value);
            return;
        }

        monitorCrashSdk.addTags(key, value);
        monitorCrashApp.addTags(key, value);
    }

    private static void appCatchException(String eventName, String title, Throwable t) {
        // 上报到app名下
        if (monitorCrashApp != null) {
            monitorCrashApp.reportCustomErr(eventName, title, t);
        }
    }

    public static synchronized void initApmSDK(Context context, String app_key, String aid, int versionCode, String versionName, String channel, Map<String, String> cpTags) {
        // The guard needs both instances to exist, so a call where init returned null for either
        // one can be retried by calling again.
        if (isInitFinish && monitorCrashApp != null && monitorCrashSdk != null) {
            return;
        }
        isInitFinish = true;
        // The app instance uses the host app's own version from AppInfoUtil. The versionCode and
        // versionName arguments go only to the SDK instance.
        monitorCrashApp = MonitorCrash.init(
                context.getApplicationContext(),
                app_key,
                AppInfoUtil.getAppVersionCode(),
                AppInfoUtil.getAppVersionName()
        );
        if (monitorCrashApp != null && monitorCrashApp.config() != null) {
            monitorCrashApp.config().setChannel(channel);
        }

        // 初始化ApmInsightSDK
        monitorCrashSdk = MonitorCrash.initSDK(
                context.getApplicationContext(),
                aid,
                versionCode,
                versionName,
                SDK_PACKAGE);
        if (monitorCrashSdk != null) {
            monitorCrashSdk.addTags("host_appid", app_key);
            monitorCrashSdk.config().setChannel(channel);
        }
        // The cpTags parameter hides the field. This loop applies the caller's map, and the next
        // loop reaches the buffered field through ApmManager.cpTags.
        if (cpTags != null && cpTags.size() > 0) {
            for (String key : cpTags.keySet()) {
                if (monitorCrashApp != null) {
                    monitorCrashApp.addTags(key, cpTags.get(key));
                }
                if (monitorCrashSdk != null) {
                    monitorCrashSdk.addTags(key, cpTags.get(key));
                }
            }
        }
        // 初始化前通过addApmTag缓存的标签
        if (ApmManager.cpTags != null && ApmManager.cpTags.size() > 0) {
            for (Map.Entry<String, String> entry : ApmManager.cpTags.entrySet()) {
                if (monitorCrashApp != null) {
                    monitorCrashApp.addTags(entry.getKey(), entry.getValue());
                }
                if (monitorCrashSdk != null) {
                    monitorCrashSdk.addTags(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * 上报app自定义异常(即上报自有业务的异常向)
     *
     * @param throwable 异常
     */
    public static void reportAppCatchException(@NonNull String title, Throwable throwable) {
        // Both a non-empty title and a throwable are needed; if either is missing, a warning is
        // logged and nothing is sent.
        if (throwable == null || TextUtils.isEmpty(title)) {
            Logger2.warn("throwable is null or type is null...");
            return;
        }
        appCatchException("customCrash", title, throwable);
    }

    public static void reportException(String title, String e) {
        if (TextUtils.isEmpty(e)) {
            return;
        }
        // The text is wrapped in a RuntimeException so it can be sent as a Throwable. For example,
        // a stack-trace string containing "com.ss.union.game.sdk.core" is reported to the app
        // instance here and to the SDK instance below.
        appCatchException("customCrash", title, new RuntimeException(e));

        if (e.contains(SDK_PACKAGE)) {
            sdkCatchException("customCrash", title, new RuntimeException(e));
        }
    }

    private static void sdkCatchException(String eventName, String title, Throwable t) {
        // 上报到SDK名下
        if (monitorCrashSdk != null) {
            monitorCrashSdk.reportCustomErr(eventName, title, t);
        }
    }
}
