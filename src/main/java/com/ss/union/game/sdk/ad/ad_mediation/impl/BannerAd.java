package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdBannerAd;

/**
 * A banner; without an SDK ad it shows nothing.
 */
class BannerAd extends BaseMediationAd implements LGMediationAdBannerAd {

    BannerAd(TTNativeExpressAd ad, LGMediationAdNativeBannerAdDTO dto) {
        super(ad);
    }

    @Override
    public void showBannerAd(ViewGroup container) {
        if (ad != null) {
            ad.showAd(container);
        }
    }
}
