package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBInterstitialAd;

/**
 * YLH's Interstitial ad in the client bidding; nothing loads it yet.
 */
public class InterstitialAd implements ICBInterstitialAd {
}
