package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public interface LGMediationAdSplashAd {

    void showSplashAd(Activity activity);

    void showSplashAd(ViewGroup container);

    void setInteractionCallback(InteractionCallback callback);

    void destroy();

    Map<String, Object> getMediaExtraInfo();

    String getBestEcpm();

    String getEcpm();

    interface InteractionCallback {
        void onSplashAdShow();

        void onSplashAdClick();

        void onSplashAdSkip();

        void onSplashAdDismiss();
    }
}
