package com.ss.union.game.sdk.ad.client_bidding.api;

public interface ICBRewardAd {
}
