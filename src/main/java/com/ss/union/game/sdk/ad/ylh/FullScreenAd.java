package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;

/**
 * YLH's FullScreen ad in the client bidding; nothing loads it yet.
 */
public class FullScreenAd implements ICBFullScreenAd {
}
