package com.ss.union.game.sdk.ad.wrapper;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

public class SplashAdCallbackWrapper extends CallbackWrapper {

    public SplashAdCallbackWrapper(LGMediationAdSplashAd ad) {
        super(ad);
    }
}
