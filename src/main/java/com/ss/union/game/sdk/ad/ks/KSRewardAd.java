package com.ss.union.game.sdk.ad.ks;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBRewardAd;

/**
 * KS's Reward ad in the client bidding; nothing loads it yet.
 */
public class KSRewardAd implements ICBRewardAd {
}
