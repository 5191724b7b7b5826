package com.ss.union.game.sdk.ad.client_bidding.bean;

/**
 * What a network needs to load one splash ad of a bidding slot.
 */
public class CBSplashAdRequestBean {
    public final String adnRitId;
    public final int width;
    public final int height;
    public final boolean muted;
    public final String adnName;

    public CBSplashAdRequestBean(String adnRitId, int width, int height, boolean muted, String adnName) {
        this.adnRitId = adnRitId;
        this.width = width;
        this.height = height;
        this.muted = muted;
        this.adnName = adnName;
    }
}
