package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.view.ViewGroup;

public interface LGMediationAdBannerAd {

    void showBannerAd(ViewGroup container);

    void destroy();

    String getEcpm();
}
