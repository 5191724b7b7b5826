package com.ss.union.game.sdk.core.antiAddiction.logic;

import com.ss.union.game.sdk.core.base.config.GameOptionConfig;
import com.ss.union.game.sdk.core.base.init.bean.GameSDKOption;

/**
 * Anti-addiction rules from the server's options.
 */
public class AntiAddictionHelper {
    /**
     * The real-name page may be left with its back button when the server makes the device's
     * real-name popup closable.
     */
    public static boolean shouldShowBackButton() {
        GameSDKOption option = GameOptionConfig.get();
        return option != null && option.antiAddictionConfig.deviceConfig.closable;
    }
}
