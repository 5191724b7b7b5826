package com.ss.union.game.sdk.ad.client_bidding.api;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;

/**
 * One ad network of the client bidding: initialised from its config, it creates the ads.
 */
public interface ICBAdNetwork {

    ICBBannerAd createBannerAd();

    ICBFullScreenAd createFullScreenAd();

    ICBInterstitialAd createInterstitialAd();

    ICBNativeExpressAd createNativeExpressAd();

    ICBRewardAd createRewardAd();

    ICBSplashAd createSplashAd();

    void init(Context context, CBAdnConfigBean cbAdnConfigBean);
}
