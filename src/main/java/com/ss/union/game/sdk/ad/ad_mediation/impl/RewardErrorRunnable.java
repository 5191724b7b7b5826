/*
 * Moves a reward video load error's code and message onto the main thread and passes them
 * unchanged to the listener of the originating callback.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

class RewardErrorRunnable implements Runnable {
    final RewardVideoAdCallback callback;
    final int code;
    final String message;

    RewardErrorRunnable(RewardVideoAdCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.listener.onError(this.code, this.message);
    }
}
