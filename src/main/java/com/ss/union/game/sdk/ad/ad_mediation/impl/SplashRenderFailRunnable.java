/*
 * Reports a splash render failure through the same onError used for load failures, with the code
 * and message captured by the callback.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

class SplashRenderFailRunnable implements Runnable {
    final SplashAdCallback callback;
    final int code;
    final String message;

    SplashRenderFailRunnable(SplashAdCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.listener.onError(this.code, this.message);
    }
}
