package com.ss.union.game.sdk.ad.wrapper;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;

public class InterstitialFullAdCallbackWrapper extends CallbackWrapper {

    public InterstitialFullAdCallbackWrapper(LGMediationAdInterstitialFullAd ad) {
        super(ad);
    }
}
