package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.ResourceUtil;

/**
 * The game's ids: its SDK app id (lg_app_id), its analytics app id (lg_applog_app_id, else the
 * SDK app id) and the SDK's own analytics id.
 */
public class AppIdManager {
    private static String lgAppId = "";
    private static String apAppId = "";

    public static void init() {
        lgAppId = ResourceUtil.getString("lg_app_id", "");
        apAppId = ResourceUtil.getString("lg_applog_app_id", lgAppId);
    }

    public static String lgAppID() {
        return lgAppId;
    }

    public static String apAppID() {
        return apAppId;
    }

    public static String sdkDemoAid() {
        return ResourceUtil.getString("lg_sdk_aid", lgAppId);
    }
}
