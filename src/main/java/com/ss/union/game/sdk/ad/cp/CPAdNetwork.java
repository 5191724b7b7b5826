/*
 * Acts as an ICBAdNetwork that passes every call to another network obtained from
 * AdUtil.getAdNetwork() during init. Until init has run, or when AdUtil returns null, each create
 * method returns null. Each create method logs what it returned, including null, under the SDK
 * init tag. As a result, init must come before any create call for ads to be produced.
 */
package com.ss.union.game.sdk.ad.cp;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBBannerAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBInterstitialAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBRewardAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

/**
 * Delegates ad creation to the ad network provided by AdUtil.
 **/
public class CPAdNetwork implements ICBAdNetwork {

    /**
     * Set only in init, and replaced each time init runs; null before the first call.
     */
    private ICBAdNetwork icbAdNetwork;

    private static void log(String msg) {
        LOG.D("[OHAYOO][SDK][INIT]", msg);
    }

    /**
     * All create methods share one shape: they forward to the delegate when it is set, otherwise
     * keep null, then log the result either way.
     */
    @Override
    public ICBBannerAd createBannerAd() {
        ICBBannerAd createBanner = null;
        if (icbAdNetwork != null) {
            createBanner = icbAdNetwork.createBannerAd();
        }
        log(" createBannerAd: " + createBanner);
        return createBanner;
    }

    @Override
    public ICBFullScreenAd createFullScreenAd() {
        ICBFullScreenAd createFullScreenAd = null;
        if (icbAdNetwork != null) {
            createFullScreenAd = icbAdNetwork.createFullScreenAd();
        }
        log(" createFullScreenAd: " + createFullScreenAd);
        return createFullScreenAd;
    }

    @Override
    public ICBInterstitialAd createInterstitialAd() {
        ICBInterstitialAd createInterstitial = null;
        if (icbAdNetwork != null) {
            createInterstitial = icbAdNetwork.createInterstitialAd();
        }
        log(" createInterstitialAd: " + createInterstitial);
        return createInterstitial;
    }

    @Override
    public ICBNativeExpressAd createNativeExpressAd() {
        ICBNativeExpressAd createNativeExpress = null;
        if (icbAdNetwork != null) {
            createNativeExpress = icbAdNetwork.createNativeExpressAd();
        }
        log(" createNativeExpressAd: " + createNativeExpress);
        return createNativeExpress;
    }

    @Override
    public ICBRewardAd createRewardAd() {
        ICBRewardAd createReward = null;
        if (icbAdNetwork != null) {
            createReward = icbAdNetwork.createRewardAd();
        }
        log(" createRewardAd: " + createReward);
        return createReward;
    }

    @Override
    public ICBSplashAd createSplashAd() {
        ICBSplashAd createSplash = null;
        if (icbAdNetwork != null) {
            createSplash = icbAdNetwork.createSplashAd();
        }
        log(" createSplashAd: " + createSplash);
        return createSplash;
    }

    @Override
    public void init(Context context, CBAdnConfigBean cbAdnConfigBean) {
        boolean isSuccess = false;
        // The delegate is fetched on every init, so a later call can swap it, or clear it if
        // AdUtil then returns null.
        icbAdNetwork = AdUtil.getAdNetwork();
        if (icbAdNetwork != null) {
            isSuccess = true;
        }
        log(" start init " + (isSuccess ? " success " : " fail "));
        // Only a non-null delegate receives the context and config. On null nothing is
        // initialised, and the log above has already reported the failure.
        if (icbAdNetwork != null) {
            icbAdNetwork.init(context, cbAdnConfigBean);
        }
    }
}
