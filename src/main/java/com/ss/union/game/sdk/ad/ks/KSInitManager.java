package com.ss.union.game.sdk.ad.ks;

import android.content.Context;

import adnetwork.standin.AdNetworkSdk;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;

/**
 * Starts the KS SDK with the network's config.
 */
public class KSInitManager {
    private static boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, CBAdnConfigBean bean) {
        initSuccess = AdNetworkSdk.KS.init(context, bean.adn_app_id, bean.isOpenPersonalAds);
        KSLogger.log("KSInitManager", bean.adn_app_id, "init " + (initSuccess ? "success" : "fail"));
    }
}
