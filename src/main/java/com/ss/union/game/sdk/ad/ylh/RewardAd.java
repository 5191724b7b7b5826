package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBRewardAd;

/**
 * YLH's Reward ad in the client bidding; nothing loads it yet.
 */
public class RewardAd implements ICBRewardAd {
}
