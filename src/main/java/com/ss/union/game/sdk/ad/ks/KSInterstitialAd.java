package com.ss.union.game.sdk.ad.ks;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBInterstitialAd;

/**
 * KS's Interstitial ad in the client bidding; nothing loads it yet.
 */
public class KSInterstitialAd implements ICBInterstitialAd {
}
