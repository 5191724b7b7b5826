package com.ss.union.game.sdk.ad.ks;

import adnetwork.standin.AdNetworkSdk;

import com.ss.union.game.sdk.ad.client_bidding.adapter.CBNetworkSplashAd;

public class KSSplashAd extends CBNetworkSplashAd {

    public KSSplashAd() {
        super(AdNetworkSdk.KS);
    }
}
