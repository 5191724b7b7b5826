package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.ResourceUtil;

/**
 * The game's build settings, read from the lg_* resources.
 */
public class ConfigManager {
    private static boolean debug;
    private static String loggerPrefix = "LGSDK";
    private static boolean useTextureView;
    private static boolean realNameCheck;
    private static boolean activeDeviceAntiaddiction;

    public static void init() {
        debug = ResourceUtil.getBoolean("lg_debug", false);
        loggerPrefix = ResourceUtil.getString("lg_logger_prefix", "LGSDK");
        useTextureView = ResourceUtil.getBoolean("lg_use_texture_view", true);
        realNameCheck = ResourceUtil.getBoolean("lg_real_name_check", false);
        activeDeviceAntiaddiction = ResourceUtil.getBoolean("lg_active_device_antiaddiction", false);
    }

    public static class AppConfig {
        public static boolean isDebug() {
            return debug;
        }

        public static String loggerPrefix() {
            return loggerPrefix;
        }

        public static boolean isUseTextureView() {
            return useTextureView;
        }

        public static boolean isRealNameCheck() {
            return realNameCheck;
        }

        public static boolean isActiveDeviceAntiaddiction() {
            return activeDeviceAntiaddiction;
        }
    }
}
