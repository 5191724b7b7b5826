/*
 * Passes a splash load failure's code and message, already null-safe, to the originating
 * callback's listener as onError on the main thread.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

class SplashLoadFailRunnable implements Runnable {
    final SplashAdCallback callback;
    final int code;
    final String message;

    SplashLoadFailRunnable(SplashAdCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.listener.onError(this.code, this.message);
    }
}
