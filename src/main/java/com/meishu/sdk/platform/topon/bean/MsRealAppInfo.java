package com.meishu.sdk.platform.topon.bean;

import com.anythink.nativead.unitgroup.api.CustomNativeAdAppInfo;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;

/**
 * The app a Meishu ad promotes, as the TopOn native ad shows it.
 */
public class MsRealAppInfo extends CustomNativeAdAppInfo {
    private final RecyclerAdData adData;

    public MsRealAppInfo(RecyclerAdData adData) {
        this.adData = adData;
    }

    @Override
    public String getAppName() {
        return adData.getAppName();
    }
}
