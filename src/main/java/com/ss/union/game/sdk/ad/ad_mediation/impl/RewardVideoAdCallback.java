/*
 * Receives reward video load results from the ad SDK for one request and relays them to the
 * caller's listener on the main thread. Each callback logs first, then posts a runnable. The
 * runnable reads the listener and DTO from this object and wraps any ad in a RewardVideoAd.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;

class RewardVideoAdCallback implements TTAdNative.RewardVideoAdListener {
    final LGMediationAdService.MediationRewardVideoAdListener listener;
    final LGMediationAdRewardVideoAdDTO dto;
    final LGMediationAdServiceImpl service;

    RewardVideoAdCallback(LGMediationAdServiceImpl service, LGMediationAdService.MediationRewardVideoAdListener listener, LGMediationAdRewardVideoAdDTO dto) {
        this.service = service;
        this.listener = listener;
        this.dto = dto;
    }

    public void onError(int code, final String message) {
        AdLogger.log("loadRewardAd() fail errCode: " + code + ", errMsg: " + message);
        MainThreadExecutor.post(new RewardErrorRunnable(this, code, message));
    }

    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
        AdLogger.log("loadRewardAd() AdLoaded");
        MainThreadExecutor.post(new RewardLoadRunnable(this, ad));
    }

    /**
     * The cached callback without an ad is empty: it neither logs nor reaches the listener. Only
     * the overload that carries the ad reports caching.
     */
    public void onRewardVideoCached() {
    }

    public void onRewardVideoCached(final TTRewardVideoAd ad) {
        AdLogger.log("loadRewardAd() Cached");
        MainThreadExecutor.post(new RewardCachedRunnable(this, ad));
    }
}
