/*
 * Runs on the main thread after a full-screen video is cached, wrapping the SDK ad and the
 * callback's request DTO in a new InterstitialFullAd for the listener's cached event.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class InterstitialCachedRunnable implements Runnable {
    final InterstitialAdCallback callback;
    final TTFullScreenVideoAd ad;

    InterstitialCachedRunnable(InterstitialAdCallback callback, TTFullScreenVideoAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onInterstitialFullCached(new InterstitialFullAd(this.ad, this.callback.dto));
    }
}
