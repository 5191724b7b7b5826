/*
 * On the main thread, wraps the loaded splash ad with the callback's request DTO in a new SplashAd
 * and hands it to the listener.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

class SplashLoadRunnable implements Runnable {
    final SplashAdCallback callback;
    final CSJSplashAd ad;

    SplashLoadRunnable(SplashAdCallback callback, CSJSplashAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onSplashAdLoad(new SplashAd(this.ad, this.callback.dto));
    }
}
