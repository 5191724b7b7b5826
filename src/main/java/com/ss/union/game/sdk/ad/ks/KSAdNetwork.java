/*
 * Builds KS ad objects for client-side bidding, but only once KSInitManager reports a successful
 * init. That state is checked at each create call, so a call made before init succeeds returns
 * null and logs why. Banner ads are not offered, and createBannerAd always returns null. init
 * passes the context and config straight to KSInitManager, which owns the init state the create
 * methods read.
 */
package com.ss.union.game.sdk.ad.ks;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBBannerAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBInterstitialAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBRewardAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;

/**
 * @desc: Client-side bidding network for KS ads
 **/
public class KSAdNetwork implements ICBAdNetwork {

    /**
     * Instance logger with a fixed tag; the empty middle argument matches the AdLogger call style
     * used in CBConfigManager.
     */
    private void log(String msg) {
        KSLogger.log("KSAdNetwork", "", msg);
    }

    /**
     * Returns null whatever the init state, so callers must handle a missing banner from this
     * network.
     */
    @Override
    public ICBBannerAd createBannerAd() {
        log("The banner does not support ks bidding");
        return null;
    }

    /**
     * Every create method below follows this pattern: a new KS ad object when init succeeded,
     * otherwise null plus a log line naming the ad type.
     */
    @Override
    public ICBFullScreenAd createFullScreenAd() {
        ICBFullScreenAd createFullScreenAd = null;
        boolean isInit = KSInitManager.isInitSuccess();
        if (isInit) {
            createFullScreenAd = new KSFullScreenAd();
        } else {
            log("createFullScreenAd fail ,KS not init success");
        }
        return createFullScreenAd;
    }

    @Override
    public ICBInterstitialAd createInterstitialAd() {
        ICBInterstitialAd createInterstitialAd = null;
        boolean isInit = KSInitManager.isInitSuccess();
        if (isInit) {
            createInterstitialAd = new KSInterstitialAd();
        } else {
            log("createInterstitialAd fail ,KS not init success");
        }
        return createInterstitialAd;
    }

    @Override
    public ICBNativeExpressAd createNativeExpressAd() {
        ICBNativeExpressAd createNativeExpressAd = null;
        boolean isInit = KSInitManager.isInitSuccess();
        if (isInit) {
            createNativeExpressAd = new KSNativeExpressAd();
        } else {
            log("createNativeExpressAd fail ,KS not init success");
        }
        return createNativeExpressAd;
    }

    @Override
    public ICBRewardAd createRewardAd() {
        ICBRewardAd createRewardAd = null;
        boolean isInit = KSInitManager.isInitSuccess();
        if (isInit) {
            createRewardAd = new KSRewardAd();
        } else {
            log("createRewardAd fail ,KS not init success");
        }
        return createRewardAd;
    }

    @Override
    public ICBSplashAd createSplashAd() {
        ICBSplashAd createSplashAd = null;
        boolean isInit = KSInitManager.isInitSuccess();
        if (isInit) {
            createSplashAd = new KSSplashAd();
        } else {
            log("createSplashAd fail ,KS not init success");
        }
        return createSplashAd;
    }

    /**
     * Only logs and delegates; success is not known here, and create methods learn it later
     * through KSInitManager.isInitSuccess().
     */
    @Override
    public void init(Context context, CBAdnConfigBean cbAdnConfigBean) {
        log("start init");
        KSInitManager.init(context, cbAdnConfigBean);
    }
}
