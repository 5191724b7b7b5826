package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;

/**
 * A loaded reward video. Watching it to its end earns the reward its request named.
 */
class RewardVideoAd extends BaseMediationAd implements LGMediationAdRewardVideoAd {
    private final LGMediationAdRewardVideoAdDTO dto;

    RewardVideoAd(TTRewardVideoAd ad, LGMediationAdRewardVideoAdDTO dto) {
        super(ad);
        this.dto = dto;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        ad.showAd(activity);
    }

    @Override
    public void setInteractionCallback(final InteractionCallback callback) {
        ad.setAdInteractionListener(new TTAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onRewardedAdShow();
            }

            @Override
            public void onAdClicked() {
                callback.onRewardClick();
            }

            @Override
            public void onAdSkip() {
                callback.onSkippedVideo();
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
                callback.onRewardVerify(true, dto.rewardAmount, dto.rewardName);
            }

            @Override
            public void onAdClose() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
