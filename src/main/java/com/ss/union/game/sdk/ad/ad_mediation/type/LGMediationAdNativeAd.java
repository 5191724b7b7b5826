package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.view.ViewGroup;

public interface LGMediationAdNativeAd {

    void showNativeAd(ViewGroup container);

    void destroy();

    String getEcpm();
}
