package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBBannerAd;

/**
 * YLH's banner ad in the client bidding; nothing loads it yet.
 */
public class BannerAd implements ICBBannerAd {
}
