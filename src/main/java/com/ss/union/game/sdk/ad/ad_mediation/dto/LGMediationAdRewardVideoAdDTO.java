package com.ss.union.game.sdk.ad.ad_mediation.dto;

public class LGMediationAdRewardVideoAdDTO extends LGMediationAdBaseConfigAdDTO {
    public String userID;
    /** 2 = landscape, else portrait. */
    public int videoPlayOrientation = 1;
    public String rewardName;
    public int rewardAmount;
    public String customDataJsonStr;
    public String mediaExtra;
}
