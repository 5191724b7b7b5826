package com.ss.union.game.sdk.ad.client_bidding.adapter;

import android.content.Context;
import android.view.ViewGroup;

import adnetwork.standin.AdNetworkSdk;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBSplashAdRequestBean;

import java.util.Map;

/**
 * A network's splash ad in the client bidding, over that network's SDK. The SDK answers on the UI
 * thread, and so does the listener.
 */
public abstract class CBNetworkSplashAd implements ICBSplashAd {
    private final AdNetworkSdk sdk;
    private OnSplashAdListener listener;
    private AdNetworkSdk.SplashAd ad;
    private String adnRitId;
    private boolean destroyed;

    protected CBNetworkSplashAd(AdNetworkSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void setListener(OnSplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context, CBSplashAdRequestBean requestBean) {
        adnRitId = requestBean.adnRitId;
        sdk.loadSplash(requestBean.adnRitId, new AdNetworkSdk.SplashListener() {
            @Override
            public void onLoaded(AdNetworkSdk.SplashAd splashAd) {
                ad = splashAd;
                if (listener != null) {
                    listener.onAdLoadedUIThread();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onAdLoadFailedUIThread(code, msg);
                }
            }
        });
    }

    @Override
    public double getECPM() {
        return ad == null ? 0 : ad.ecpm;
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        sdk.sendBidResult(adnRitId, win, loseReason);
    }

    @Override
    public boolean isAdVideoCached() {
        return false;
    }

    @Override
    public boolean isReadyStatus() {
        return ad != null && !destroyed && !ad.isShown();
    }

    @Override
    public void show(ViewGroup container) {
        if (ad == null || destroyed) {
            return;
        }
        ad.setInteractionListener(new AdNetworkSdk.InteractionListener() {
            @Override
            public void onShow() {
                listener.onSplashAdShowUIThread();
            }

            @Override
            public void onClick() {
                listener.onSplashClickUIThread();
            }

            @Override
            public void onSkip() {
                listener.onSkippedVideoUIThread();
            }

            @Override
            public void onClose() {
                listener.onSplashAdDismissUIThread();
            }
        });
        ad.show(container);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
