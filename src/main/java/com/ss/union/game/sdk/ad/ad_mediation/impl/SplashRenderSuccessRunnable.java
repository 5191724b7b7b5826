/*
 * On the main thread, wraps the rendered splash ad with the callback's request DTO in a new
 * SplashAd and passes it to the listener's render success event.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

class SplashRenderSuccessRunnable implements Runnable {
    final SplashAdCallback callback;
    final CSJSplashAd ad;

    SplashRenderSuccessRunnable(SplashAdCallback callback, CSJSplashAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onSplashRenderSuccess(new SplashAd(this.ad, this.callback.dto));
    }
}
