/*
 * Runs on the main thread once a reward video is cached, wrapping the SDK ad with the callback's
 * request DTO in a new RewardVideoAd for the listener.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardCachedRunnable implements Runnable {
    final RewardVideoAdCallback callback;
    final TTRewardVideoAd ad;

    RewardCachedRunnable(RewardVideoAdCallback callback, TTRewardVideoAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        this.callback.listener.onRewardVideoCached(new RewardVideoAd(this.ad, this.callback.dto));
    }
}
