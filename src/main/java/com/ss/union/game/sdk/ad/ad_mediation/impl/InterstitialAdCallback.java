/*
 * Receives full-screen video load results from the ad SDK for one interstitial request and
 * forwards them to the caller's listener on the main thread. Each SDK callback logs first, then
 * posts a small runnable. The runnable reads the listener and the request DTO from this object's
 * fields and wraps any ad with that DTO before calling the listener.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;

class InterstitialAdCallback implements TTAdNative.FullScreenVideoAdListener {
    final LGMediationAdService.MediationInterstitialFullAdListener listener;
    final LGMediationAdInterstitialFullAdDTO dto;
    final LGMediationAdServiceImpl service;

    InterstitialAdCallback(LGMediationAdServiceImpl service, LGMediationAdService.MediationInterstitialFullAdListener listener, LGMediationAdInterstitialFullAdDTO dto) {
        this.service = service;
        this.listener = listener;
        this.dto = dto;
    }

    public void onError(int code, final String message) {
        AdLogger.log("onInterstitialFullLoadFail() fail errCode: " + code + ", errMsg: " + message);
        MainThreadExecutor.post(new InterstitialErrorRunnable(this, code, message));
    }

    public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
        AdLogger.log("onInterstitialFullAdLoad() AdLoaded");
        MainThreadExecutor.post(new InterstitialLoadRunnable(this, ad));
    }

    @Deprecated
    public void onFullScreenVideoCached() {
        AdLogger.log("InterstitialFull onFullScreenVideoCached");
    }

    public void onFullScreenVideoCached(final TTFullScreenVideoAd ad) {
        AdLogger.log("onInterstitialFullCached() Cached");
        MainThreadExecutor.post(new InterstitialCachedRunnable(this, ad));
    }
}
