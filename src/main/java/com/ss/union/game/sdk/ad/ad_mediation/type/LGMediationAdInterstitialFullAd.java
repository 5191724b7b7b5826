package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.app.Activity;

import java.util.Map;

public interface LGMediationAdInterstitialFullAd {

    void showInterstitialFullAd(Activity activity);

    void setInteractionCallback(InteractionCallback callback);

    void destroy();

    Map<String, Object> getMediaExtraInfo();

    String getBestEcpm();

    String getEcpm();

    boolean isReady();

    interface InteractionCallback {
        void onInterstitialFullShow();

        void onInterstitialFullClick();

        void onInterstitialFullClosed();

        void onSkippedVideo();

        void onVideoComplete();
    }
}
