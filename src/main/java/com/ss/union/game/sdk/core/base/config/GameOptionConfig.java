package com.ss.union.game.sdk.core.base.config;

import android.text.TextUtils;

import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.ss.union.game.sdk.core.base.init.bean.GameSDKOption;

/**
 * The server's options as the init fetched them last.
 */
public class GameOptionConfig {
    private static volatile GameSDKOption option;

    public static void update(GameSDKOption gameSDKOption) {
        if (gameSDKOption != null) {
            option = gameSDKOption;
        }
    }

    public static GameSDKOption get() {
        return option;
    }

    public static class GameOption {
        public static class IdentifyConfig {
            /**
             * The privacy/identity info page: the server's privacy_h5_url, else the SDK's page.
             */
            public static String infoUrl() {
                GameSDKOption o = option;
                if (o != null && !TextUtils.isEmpty(o.privacyConfig.privacyH5Url)) {
                    return o.privacyConfig.privacyH5Url;
                }
                return LGUris.h5("identify.html");
            }
        }
    }
}
