package com.ss.union.game.sdk.ad.ad_mediation.dto;

public class LGMediationAdSplashAdDTO extends LGMediationAdBaseConfigAdDTO {
    public String adnName;
    public String defaultAdRitId;
    public boolean preLoad;
    public boolean userPreLoad;
    /** Load time-out in ms. */
    public int timeOut = 3000;
}
