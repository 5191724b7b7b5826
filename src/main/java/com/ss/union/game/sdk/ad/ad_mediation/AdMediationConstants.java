package com.ss.union.game.sdk.ad.ad_mediation;

public class AdMediationConstants {
    public static final String DEFAULT_SPLASH_TYPE = "0";
}
