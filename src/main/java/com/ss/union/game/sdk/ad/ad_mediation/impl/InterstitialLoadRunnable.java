/*
 * Delivers a loaded full-screen video on the main thread, wrapping it with the callback's request
 * DTO in a new InterstitialFullAd for the listener's load event.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class InterstitialLoadRunnable implements Runnable {
    final InterstitialAdCallback callback;
    final TTFullScreenVideoAd ad;

    InterstitialLoadRunnable(InterstitialAdCallback callback, TTFullScreenVideoAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onInterstitialFullAdLoad(new InterstitialFullAd(this.ad, this.callback.dto));
    }
}
