package com.ss.union.game.sdk.core.video;

import fendevia.player.PlayerConfig;
import fendevia.playerlog.PlayerLogger;

/**
 * Keeps the video player's settings.
 */
public class VideoModule {
    private static PlayerConfig config;

    public static void init(PlayerConfig playerConfig) {
        config = playerConfig;
        PlayerLogger.setPrinter(playerConfig.logPrinter);
    }

    public static PlayerConfig getConfig() {
        return config;
    }
}
