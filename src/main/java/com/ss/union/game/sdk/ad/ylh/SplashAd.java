package com.ss.union.game.sdk.ad.ylh;

import adnetwork.standin.AdNetworkSdk;

import com.ss.union.game.sdk.ad.client_bidding.adapter.CBNetworkSplashAd;

public class SplashAd extends CBNetworkSplashAd {

    public SplashAd() {
        super(AdNetworkSdk.YLH);
    }
}
