package com.ss.union.game.sdk.ad.ad_mediation.util;

import com.ss.union.game.sdk.common.util.logger.Logger2;

public class AdLogger {

    public static void log(String msg) {
        Logger2.log("LGMediationAd", msg);
    }
}
