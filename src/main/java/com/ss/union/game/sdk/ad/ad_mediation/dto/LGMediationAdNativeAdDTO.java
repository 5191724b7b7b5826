package com.ss.union.game.sdk.ad.ad_mediation.dto;

public class LGMediationAdNativeAdDTO extends LGMediationAdBaseConfigAdDTO {
    public int adCount = 1;
}
