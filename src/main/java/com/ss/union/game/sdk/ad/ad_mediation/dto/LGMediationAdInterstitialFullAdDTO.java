package com.ss.union.game.sdk.ad.ad_mediation.dto;

public class LGMediationAdInterstitialFullAdDTO extends LGMediationAdBaseConfigAdDTO {
    public String userID;
    /** 2 = landscape, else portrait. */
    public int videoPlayOrientation = 1;
}
