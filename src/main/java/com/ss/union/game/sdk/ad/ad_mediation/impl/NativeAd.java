package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdNativeAd;

class NativeAd extends BaseMediationAd implements LGMediationAdNativeAd {

    NativeAd(TTFeedAd ad, LGMediationAdNativeAdDTO dto) {
        super(ad);
    }

    @Override
    public void showNativeAd(ViewGroup container) {
        ad.showAd(container);
    }
}
