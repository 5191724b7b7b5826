package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;

class InterstitialFullAd extends BaseMediationAd implements LGMediationAdInterstitialFullAd {

    InterstitialFullAd(TTFullScreenVideoAd ad, LGMediationAdInterstitialFullAdDTO dto) {
        super(ad);
    }

    @Override
    public void showInterstitialFullAd(Activity activity) {
        ad.showAd(activity);
    }

    @Override
    public void setInteractionCallback(final InteractionCallback callback) {
        ad.setAdInteractionListener(new TTAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onInterstitialFullShow();
            }

            @Override
            public void onAdClicked() {
                callback.onInterstitialFullClick();
            }

            @Override
            public void onAdSkip() {
                callback.onSkippedVideo();
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onAdClose() {
                callback.onInterstitialFullClosed();
            }
        });
    }
}
