package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAd;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

class SplashAd extends BaseMediationAd implements LGMediationAdSplashAd {

    SplashAd(CSJSplashAd ad, LGMediationAdSplashAdDTO dto) {
        super(ad);
    }

    @Override
    public void showSplashAd(Activity activity) {
        ad.showAd(activity);
    }

    @Override
    public void showSplashAd(ViewGroup container) {
        ad.showAd(container);
    }

    @Override
    public void setInteractionCallback(final InteractionCallback callback) {
        ad.setAdInteractionListener(new TTAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onSplashAdShow();
            }

            @Override
            public void onAdClicked() {
                callback.onSplashAdClick();
            }

            @Override
            public void onAdSkip() {
                callback.onSplashAdSkip();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onAdClose() {
                callback.onSplashAdDismiss();
            }
        });
    }
}
