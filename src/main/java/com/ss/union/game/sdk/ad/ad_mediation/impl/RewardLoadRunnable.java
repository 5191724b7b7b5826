/*
 * Delivers a loaded reward video on the main thread, wrapping it with the callback's request DTO
 * in a new RewardVideoAd for the listener's load event.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardLoadRunnable implements Runnable {
    final RewardVideoAdCallback callback;
    final TTRewardVideoAd ad;

    RewardLoadRunnable(RewardVideoAdCallback callback, TTRewardVideoAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onRewardVideoAdLoad(new RewardVideoAd(this.ad, this.callback.dto));
    }
}
