/*
 * Sets up the SDK's core services in two guarded stages, each run at most once per process once it
 * finishes. init stores the context, loads app config, points Logger2 and the video player's log
 * output at it, and sets up app-id, app utilities, storage folders and the video module.
 * delayInit, callable separately, pushes the shared common parameters into the network loader and
 * the event headers. Both entry points lock on the class, so concurrent calls run one after the
 * other.
 */
package com.ss.union.game.sdk.core.base.init;

import android.content.Context;

import com.ss.union.game.sdk.common.net.BookEndLoader;
import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.StorageUtils;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.utils.LGSDKParam;

import java.util.Map;

import fendevia.callback.LogCallback;
import fendevia.core.CoreManager;
import fendevia.player.PlayerConfig;
import fendevia.playerlog.PlayerLogger;

public final class GameSdkCoreInit {
    /**
     * Each flag is set only after its stage has run to the end, so a stage that throws leaves its
     * flag false and the next call retries the whole stage.
     */
    private static volatile boolean initialized;
    private static volatile boolean delayInitialized;

    private GameSdkCoreInit() {
    }

    /**
     * Tags network requests with the demo app id, then copies every non-null entry of the common
     * parameter map into the loader's parameters.
     */
    private static void initNetwork(Context context) {
        BookEndLoader.setAppId(context, AppIdManager.sdkDemoAid());

        final Map<String, String> param = LGSDKParam.commonParam();
        if (param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (entry != null) {
                    BookEndLoader.addParam(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Mirrors initNetwork, but sends the same common parameters to the event header store after
     * the page tracker is initialized with this context.
     */
    private static void initEventTracking(Context context) {
        PageStater.init(context, null);

        final Map<String, String> param = LGSDKParam.commonParam();
        if (param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (entry != null) {
                    EventJSONHeaders.getInstance().update(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Does not check whether init has run; the two stages are tracked by separate flags.
     */
    public static synchronized void delayInit(Context context) {
        if (delayInitialized) {
            return;
        }

        initNetwork(context);
        initEventTracking(context);
        delayInitialized = true;
    }

    /**
     * Calls after the first complete one return at once, so the context given to a later call is
     * ignored.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }

        ContextHolder.init(context);
        ConfigManager.init();
        // ConfigManager.init runs before these reads of AppConfig, which set the global debug
        // switch and a log tag prefix with a fixed suffix appended.
        Logger2.debugEnabled = ConfigManager.AppConfig.isDebug();
        Logger2.tagPrefix = ConfigManager.AppConfig.loggerPrefix() + "-1042";

        // Core-module messages are routed through Logger2 under one fixed tag.
        CoreManager.getInstance().setLogCallback(new LogCallback() {
            @Override
            public void log(String s) {
                Logger2.log("LG_Init（初始化模块）", s);
            }
        });

        AppIdManager.init();

        AppUtils.init(context);
        StorageUtils.setDirectories(".LGSDK/", ".sys/");

        // The player's log printer reads Logger2.debugEnabled on each isOpen call rather than
        // copying it here, so later changes to the switch take effect.
        com.ss.union.game.sdk.core.video.VideoModule.init(new PlayerConfig.Builder()
                .setContext(context)
                .setUseTextureView(ConfigManager.AppConfig.isUseTextureView())
                .setLogPrinter(new PlayerLogger.Printer() {
                    @Override
                    public boolean isOpen() {
                        return Logger2.debugEnabled;
                    }

                    @Override
                    public void log(String s, String s1) {
                        Logger2.log(s, s1);
                    }
                }).build());

        // Reached only if every step above returned normally.
        initialized = true;
    }
}
