/*
 * Creates ad objects for the client-bidding layer, one method for each of six ad kinds. Each
 * create method checks YlhSdkManager.isInitSuccess() first. It returns a new ad object only when
 * that check is true; otherwise it logs the reason and returns null. init only logs and hands the
 * context and config to YlhSdkManager.init without checking the outcome, so callers must run init
 * and have it succeed before any create method returns an ad.
 */
package com.ss.union.game.sdk.ad.ylh;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBBannerAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBInterstitialAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBRewardAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;

public class YLHAdNetwork implements ICBAdNetwork {

    /**
     * Every message goes to Logger.log under the tag "YLHAdNetwork" with an empty second argument,
     * so all logs from this class can be filtered by that tag.
     */
    private void logMessage(String message) {
        Logger.log("YLHAdNetwork", "", message);
    }


    /**
     * Null here means initialization has not succeeded yet. Callers must null-check the result,
     * and the same gate applies to every create method below.
     */
    @Override
    public ICBBannerAd createBannerAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new BannerAd();
        } else {
            logMessage("createBannerAd fail ,YLH not init success");
            return null;
        }
    }

    @Override
    public ICBFullScreenAd createFullScreenAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new FullScreenAd();
        } else {
            logMessage("createFullScreenAd fail ,YLH not init success");
            return null;
        }
    }

    @Override
    public ICBInterstitialAd createInterstitialAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new InterstitialAd();
        } else {
            logMessage("createInterstitialAd fail ,YLH not init success");
            return null;
        }
    }

    @Override
    public ICBNativeExpressAd createNativeExpressAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new NativeExpressAd();
        } else {
            logMessage("createNativeExpressAd fail ,YLH not init success");
            return null;
        }
    }

    @Override
    public ICBRewardAd createRewardAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new RewardAd();
        } else {
            logMessage("createRewardAd fail ,YLH not init success");
            return null;
        }
    }

    @Override
    public ICBSplashAd createSplashAd() {
        if (YlhSdkManager.isInitSuccess()) {
            return new SplashAd();
        } else {
            logMessage("createSplashAd fail ,YLH not init success");
            return null;
        }
    }

    /**
     * Success is not reported back from here; it is read later through isInitSuccess() by each
     * create method.
     */
    @Override
    public void init(Context context, CBAdnConfigBean adnConfigBean) {
        logMessage("start init");
        YlhSdkManager.init(context, adnConfigBean);
    }
}
