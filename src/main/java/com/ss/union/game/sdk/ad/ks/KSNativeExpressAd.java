package com.ss.union.game.sdk.ad.ks;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;

/**
 * KS's NativeExpress ad in the client bidding; nothing loads it yet.
 */
public class KSNativeExpressAd implements ICBNativeExpressAd {
}
