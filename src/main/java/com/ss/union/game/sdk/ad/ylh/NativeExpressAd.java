package com.ss.union.game.sdk.ad.ylh;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;

/**
 * YLH's NativeExpress ad in the client bidding; nothing loads it yet.
 */
public class NativeExpressAd implements ICBNativeExpressAd {
}
