package com.ss.union.game.sdk.ad.client_bidding.api;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBSplashAdRequestBean;

import java.util.Map;

/**
 * A splash ad of one network in the client bidding. The listener hears on the UI thread.
 */
public interface ICBSplashAd {

    void setListener(OnSplashAdListener listener);

    void load(Context context, CBSplashAdRequestBean requestBean);

    double getECPM();

    void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);

    boolean isAdVideoCached();

    boolean isReadyStatus();

    void show(ViewGroup container);

    void onDestroy();

    void onPause();

    void onResume();

    interface OnSplashAdListener {
        void onAdLoadFailedUIThread(int code, String msg);

        void onAdLoadedUIThread();

        void onAdVideoCacheUIThread();

        void onSkippedVideoUIThread();

        void onSplashAdDismissUIThread();

        void onSplashAdShowUIThread();

        void onSplashClickUIThread();
    }
}
