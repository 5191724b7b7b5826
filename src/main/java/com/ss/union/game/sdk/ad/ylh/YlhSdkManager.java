package com.ss.union.game.sdk.ad.ylh;

import android.content.Context;

import adnetwork.standin.AdNetworkSdk;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;

/**
 * Starts the YLH SDK with the network's config.
 */
public class YlhSdkManager {
    private static boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, CBAdnConfigBean bean) {
        initSuccess = AdNetworkSdk.YLH.init(context, bean.adn_app_id, bean.isOpenPersonalAds);
        Logger.log("YlhSdkManager", bean.adn_app_id, "init " + (initSuccess ? "success" : "fail"));
    }
}
