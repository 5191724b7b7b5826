package com.ss.union.game.sdk.ad.client_bidding.constant;

/**
 * Why a network lost the bidding, as it is told.
 */
public enum CBBiddingLossReason {
    LOW_PRICE(1), TIME_OUT(2), NO_AD(3);

    private final int lossReason;

    CBBiddingLossReason(int lossReason) {
        this.lossReason = lossReason;
    }

    public int getLossReason() {
        return lossReason;
    }
}
