package com.ss.union.game.sdk.ad.ks;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;

/**
 * KS's FullScreen ad in the client bidding; nothing loads it yet.
 */
public class KSFullScreenAd implements ICBFullScreenAd {
}
