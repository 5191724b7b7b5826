package com.ss.union.game.sdk.ad.ad_mediation.impl;

import com.bytedance.sdk.openadsdk.TTAd;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game's ad wrappers share over one SDK ad: eCPM, readiness, destroy.
 */
abstract class BaseMediationAd {
    final TTAd ad;

    BaseMediationAd(TTAd ad) {
        this.ad = ad;
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    public String getBestEcpm() {
        return ad == null || ad.getMediationManager() == null || ad.getMediationManager().getBestEcpm() == null ? ""
                : AdUtil.convertEcpmInfoToString(ad.getMediationManager().getBestEcpm());
    }

    public String getEcpm() {
        return ad == null ? "" : AdUtil.convertEcpmInfoToString(ad.getMediationManager());
    }

    public boolean isReady() {
        return ad != null && ad.isReady();
    }
}
