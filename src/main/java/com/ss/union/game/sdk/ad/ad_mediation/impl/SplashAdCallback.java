/*
 * Receives splash load and render outcomes from the ad SDK for one request and forwards each to
 * the caller's listener through a runnable posted to the main thread. Load failures and render
 * failures both end in the listener's onError, so the method alone does not tell them apart.
 * Successes wrap the SDK ad with the request DTO in a SplashAd.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;

class SplashAdCallback implements TTAdNative.CSJSplashAdListener {
    final LGMediationAdService.MediationSplashAdListener listener;
    final LGMediationAdSplashAdDTO dto;
    final LGMediationAdServiceImpl service;

    SplashAdCallback(LGMediationAdServiceImpl service, LGMediationAdService.MediationSplashAdListener listener, LGMediationAdSplashAdDTO dto) {
        this.service = service;
        this.listener = listener;
        this.dto = dto;
    }

    public void onSplashLoadFail(CSJAdError error) {
        int code = error.getCode();
        // A null or empty SDK message becomes "", so this path never hands the listener a null
        // message.
        String message = TextUtils.isEmpty(error.getMsg()) ? "" : error.getMsg();
        AdLogger.log("loadSplashAd() fail errCode: " + code + ", errMsg: " + message);
        MainThreadExecutor.post(new SplashLoadFailRunnable(this, code, message));
    }

    public void onSplashLoadSuccess(CSJSplashAd ad) {
        AdLogger.log("loadSplashAd() load success");
        MainThreadExecutor.post(new SplashLoadRunnable(this, ad));
    }

    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        // The failed ad is dropped here; only the code and the null-safe message reach the
        // listener, again through onError.
        int code = error.getCode();
        String message = TextUtils.isEmpty(error.getMsg()) ? "" : error.getMsg();
        AdLogger.log("loadSplashAd() fail errCode: " + code + ", errMsg: " + message);
        MainThreadExecutor.post(new SplashRenderFailRunnable(this, code, message));
    }

    public void onSplashRenderSuccess(CSJSplashAd ad) {
        AdLogger.log("onSplashRenderSuccess");
        MainThreadExecutor.post(new SplashRenderSuccessRunnable(this, ad));
    }
}
