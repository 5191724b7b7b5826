package com.ss.union.game.sdk.ad.ad_mediation.impl;

/**
 * Posted by InterstitialAdCallback so onError reaches the listener on the main thread.
 */
class InterstitialErrorRunnable implements Runnable {
    final InterstitialAdCallback callback;
    final int code;
    final String message;

    InterstitialErrorRunnable(InterstitialAdCallback callback, int i, String str) {
        this.callback = callback;
        this.code = i;
        this.message = str;
    }

    @Override
    public void run() {
        this.callback.listener.onError(this.code, this.message);
    }
}
