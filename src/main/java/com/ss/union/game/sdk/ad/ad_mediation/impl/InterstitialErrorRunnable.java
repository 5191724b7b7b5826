/*
 * Carries an interstitial load error's code and message onto the main thread and hands them
 * unchanged to the listener held by the originating callback.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

class InterstitialErrorRunnable implements Runnable {
    final InterstitialAdCallback callback;
    final int code;
    final String message;

    InterstitialErrorRunnable(InterstitialAdCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.listener.onError(this.code, this.message);
    }
}
