package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.app.Activity;

import java.util.Map;

public interface LGMediationAdRewardVideoAd {

    void showRewardVideoAd(Activity activity);

    void setInteractionCallback(InteractionCallback callback);

    void destroy();

    Map<String, Object> getMediaExtraInfo();

    String getBestEcpm();

    String getEcpm();

    boolean isReady();

    interface InteractionCallback {
        void onRewardedAdShow();

        void onRewardClick();

        void onRewardedAdClosed();

        void onSkippedVideo();

        void onVideoComplete();

        /** The video was watched to its end: the reward the request named is earned. */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
