/*
 * Holds the client-bidding configuration that is parsed from JSON strings in static lists, answers
 * lookups against it, and starts every configured ad network. initConfig fills the bidding
 * timeout, the network configs and the rit infos, and initAdnAppsConfig fills the per-app rit
 * list. initADN then walks the network configs and calls each network's init, so it finds nothing
 * to start unless initConfig has already added entries. The lists are only ever appended to, so
 * parsing again adds entries next to the earlier ones. Every method except initADN and log is
 * synchronized on the class.
 */
package com.ss.union.game.sdk.ad.client_bidding.manager;

import android.text.TextUtils;

import com.ss.union.game.sdk.ad.ad_mediation.config.LGMediationAdConfigManager;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnAppRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;
import com.ss.union.game.sdk.common.util.ContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置管理
 */
public final class CBConfigManager {

    /**
     * One entry per parsed "adn_infos" object from initConfig; initADN reads it without the class
     * lock, and the copy-on-write list lets it iterate a stable snapshot while a parse appends.
     */
    private static final CopyOnWriteArrayList<CBAdnConfigBean> sAdnNetworkConfigs = new CopyOnWriteArrayList<>();//ADN网络初始化配置
    /**
     * One entry per parsed "rit_infos" object; it is read by getAdnRitInfos and as the fallback in
     * getRitAdTypeBySlotId.
     */
    private static final CopyOnWriteArrayList<CBAdRitBean> sAdnRitInfos = new CopyOnWriteArrayList<>();//ADN rit_id信息
    /**
     * A plain list, so it is touched only inside synchronized methods: initAdnAppsConfig writes it
     * and getRitAdTypeBySlotId reads it.
     */
    private static final List<CBAdnAppRitBean> sAdnAppRitInfos = new ArrayList<>();//ADN rit_id 信息

    /**
     * Default bidding timeout, kept unless initConfig finds a "sys" object with a "timeout" key.
     */
    private static long adnBiddingOutTime = 2000;

    private CBConfigManager() {
    }

    public static synchronized long biddingOutTime() {
        return adnBiddingOutTime;
    }

    /**
     * Returns the adn_rits list of the first entry whose ohayoo_rit_id equals ritId. That is the
     * stored list itself, not a copy. With a null ritId or no match it returns a new empty list.
     */
    public static synchronized List<CBAdRitBean.Rit> getAdnRitInfos(String ritId) {
        for (CBAdRitBean bean : sAdnRitInfos) {
            if (bean != null && ritId != null && ritId.equals(bean.ohayoo_rit_id)) {
                return bean.adn_rits;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Checks the app rit list first and falls back to the adn rit infos only if that gives no
     * match. The break leaves just the inner loop, so the outer loop keeps going and a later match
     * overwrites an earlier one. For example, if "s1" is listed under two beans with ad types 4
     * and then 5, the result is 5. An empty slotId or no match gives -1.
     */
    public static synchronized int getRitAdTypeBySlotId(String slotId) {
        if (TextUtils.isEmpty(slotId)) {
            return -1;
        }
        int ritAdType = -1;
        for (int i = 0; i < sAdnAppRitInfos.size(); i++) {
            CBAdnAppRitBean appRitBean = sAdnAppRitInfos.get(i);
            if (appRitBean != null && appRitBean.rits != null && appRitBean.rits.size() > 0) {
                for (int j = 0; j < appRitBean.rits.size(); j++) {
                    if (TextUtils.equals(slotId, appRitBean.rits.get(j))) {
                        ritAdType = appRitBean.ad_type;
                        break;
                    }
                }
            }
        }
        // -1 here means no app rit matched, so the slot is looked up among each rit info's
        // adn_rit_id values instead.
        if (ritAdType == -1) {
            for (int i = 0; i < sAdnRitInfos.size(); i++) {
                CBAdRitBean sAdnRitBean = sAdnRitInfos.get(i);
                if (sAdnRitBean != null && sAdnRitBean.adn_rits != null && sAdnRitBean.adn_rits.size() > 0) {
                    for (int j = 0; j < sAdnRitBean.adn_rits.size(); j++) {
                        if (sAdnRitBean.adn_rits.get(j) != null && TextUtils.equals(slotId, sAdnRitBean.adn_rits.get(j).adn_rit_id)) {
                            ritAdType = sAdnRitBean.ad_type;
                            break;
                        }
                    }
                }
            }
        }
        return ritAdType;
    }

    public static void initADN() {
        // The personalized-ads status is read again for each bean, and is stored on it just before
        // init so the network sees the current setting.
        for (CBAdnConfigBean bean : sAdnNetworkConfigs) {
            if (bean != null && bean.adn_type != null) {
                log("start init adn " + bean.adn_type.adnName);
                // Personalized ads are turned off only when the status is exactly "0". A null or
                // any other value, such as "1", leaves them on.
                bean.isOpenPersonalAds = !TextUtils.equals("0", LGMediationAdConfigManager.getPersonalizedAdsStatus());
                bean.adn_type.init(ContextHolder.getContext(), bean);
            }
        }
    }

    /**
     * Expects a JSON array of objects that each carry a "rits" array. Each element of that array
     * is parsed into one CBAdnAppRitBean, and entries that are not objects or have no rits are
     * skipped.
     */
    public static synchronized void initAdnAppsConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            log("initAdnAppsConfig parse json fail, json is empty");
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (Throwable e) {
            // On a parse error jsonArray stays null, so the check below returns early without
            // changing the list.
            AdLogger.logError("CBConfigManager", "initAdnAppsConfig parse json fail, json =", jsonStr, e);
        }
        if (jsonArray == null || jsonArray.length() == 0) {
            log("initAdnAppsConfig parse adn config fail response is null");
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject appObject = jsonArray.optJSONObject(i);
            if (appObject == null) {
                continue;
            }
            JSONArray ritArray = appObject.optJSONArray("rits");
            if (ritArray == null || ritArray.length() <= 0) {
                continue;
            }
            for (int j = 0; j < ritArray.length(); j++) {
                JSONObject ritObject = ritArray.optJSONObject(j);
                // optJSONObject gives null for an element that is not an object, and that null is
                // handed to parse. Only a non-null result is stored, and anything else is logged.
                CBAdnAppRitBean bean = CBAdnAppRitBean.parse(ritObject);
                if (bean != null) {
                    sAdnAppRitInfos.add(bean);
                } else {
                    log("initAdnAppsConfig parse adnInfos fail , " + ritObject);
                }
            }
        }
    }

    /**
     * Reads three optional parts of one JSON object: "sys.timeout", "adn_infos" and "rit_infos". A
     * missing or empty part is logged, and the other parts are still parsed.
     */
    public static synchronized void initConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            log("initConfig parse json fail, json is empty");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Throwable e) {
            AdLogger.logError("CBConfigManager", "initConfig parse json fail, json =", jsonStr, e);
        }
        if (jsonObject != null) {
            JSONObject sysObject = jsonObject.optJSONObject("sys");
            if (sysObject != null && sysObject.has("timeout")) {
                // The current value is passed as the fallback, so a timeout that cannot be read as
                // a number keeps it. For example, {"sys":{"timeout":1500}} gives 1500, and
                // {"sys":{"timeout":"x"}} keeps 2000.
                adnBiddingOutTime = sysObject.optLong("timeout", adnBiddingOutTime);
            } else {
                log("parse out time config fail , use default time = " + adnBiddingOutTime);
            }
            JSONArray adnInfoArray = jsonObject.optJSONArray("adn_infos");
            if (adnInfoArray != null && adnInfoArray.length() > 0) {
                for (int i = 0; i < adnInfoArray.length(); i++) {
                    JSONObject jsonObject1 = adnInfoArray.optJSONObject(i);
                    CBAdnConfigBean configBean = CBAdnConfigBean.parse(jsonObject1);
                    if (configBean != null) {
                        sAdnNetworkConfigs.add(configBean);
                    } else {
                        log("parse adnInfos fail , " + jsonObject1);
                    }
                }
            } else {
                log("parse adnInfos fail , adnInfos list is empty");
            }
            JSONArray ritInfoArray = jsonObject.optJSONArray("rit_infos");
            if (ritInfoArray != null && ritInfoArray.length() > 0) {
                for (int i = 0; i < ritInfoArray.length(); i++) {
                    JSONObject ritObject = ritInfoArray.optJSONObject(i);
                    CBAdRitBean ritInfo = CBAdRitBean.parse(ritObject);
                    if (ritInfo != null) {
                        sAdnRitInfos.add(ritInfo);
                    } else {
                        log("parse adnInfos fail , " + ritObject);
                    }
                }
            } else {
                log("parse adnInfos fail , adnInfos list is empty");
            }
        } else {
            log("parse adn config fail response is null");
        }
    }

    /**
     * Compares against the ad type codes that getRitAdTypeBySlotId returns, so an unknown slot
     * (-1) matches neither this check nor isRewardAd.
     */
    public static synchronized boolean isInterstitialFull(int adType) {
        return adType == 4;
    }

    public static synchronized boolean isRewardAd(int adType) {
        return adType == 5;
    }

    private static void log(String msg) {
        AdLogger.log("CBConfigManager", "", msg);
    }
}
