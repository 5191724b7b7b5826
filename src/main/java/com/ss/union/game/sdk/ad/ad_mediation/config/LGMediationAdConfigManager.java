/*
 * Holds process-wide ad settings in static fields that init loads from app resources and plain
 * getters return afterwards. The custom data string is a JSON array of name/value entries, and
 * syncDid and syncPersonalizedAds rewrite entries in it through syncCustomData. The
 * personalized-ads choice is also saved in shared preferences, so a later init merges it back into
 * the data. updateCustomDataToTTAd and updateDidToMSdk push values into the ad SDK, and getDid
 * returns only the id last set by updateDidToMSdk, not the one passed to syncDid.
 */
package com.ss.union.game.sdk.ad.ad_mediation.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.IMediationManager;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.common.util.SpManager;
import com.ss.union.game.sdk.common.util.StringUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LGMediationAdConfigManager {

    private static boolean sIsPaid;
    private static boolean sUseTextureView;
    private static boolean sAllowShowPageWhenScreenLock;
    private static boolean sAllowShowNotify;
    /**
     * JSON array text of {"name", "value"} entries; it starts as the resource string and is
     * replaced whole by each syncCustomData call.
     */
    private static String sData;
    /**
     * Empty array, not null, when the resource is absent, because init passes new int[0] as the
     * default.
     */
    private static int[] sDirectDownloadNetworkType;
    private static String mKeywords;

    private static MediationConfigUserInfoForSegment sMediationConfigUserInfoForSegment;

    private LGMediationAdConfigManager() {
    }

    @NonNull
    public static MediationConfigUserInfoForSegment getMediationConfigUserInfoForSegment() {
        // Created lazily on first request, so callers always get an instance even if the setter
        // was never called.
        if (sMediationConfigUserInfoForSegment == null) {
            sMediationConfigUserInfoForSegment = new MediationConfigUserInfoForSegment();
        }
        return sMediationConfigUserInfoForSegment;
    }

    /**
     * Passing null is allowed; the next getter call then creates a fresh empty instance.
     */
    public static void setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment mediationConfigUserInfoForSegment) {
        sMediationConfigUserInfoForSegment = mediationConfigUserInfoForSegment;
    }

    public static void init() {
        try {
            sIsPaid = ResourceUtil.getBoolean("lg_ad_paid", false);
            sUseTextureView = ResourceUtil.getBoolean("lg_ad_use_textureview", false);
            sAllowShowPageWhenScreenLock = ResourceUtil.getBoolean("lg_ad_allow_show_page_when_screen_lock", false);
            // Unlike the other flags, notifications default to allowed when the resource is
            // missing.
            sAllowShowNotify = ResourceUtil.getBoolean("lg_ad_allow_show_notify", true);
            sData = ResourceUtil.getString("lg_ad_data");
            mKeywords = ResourceUtil.getString("lg_ad_keywords");
            sDirectDownloadNetworkType = ResourceUtil.getIntArray("lg_ad_direct_download_network_type", new int[0]);
            // Runs after sData is loaded so the merge lands in the resource data; the stored
            // default "-1" is ignored by syncPersonalizedAds, so only a previously saved "0" or
            // "1" is merged.
            syncPersonalizedAds(getPersonalizedAdsStatus());
        } catch (Throwable e) {
            AdLogger.log("LGAdConfigManager init Error " + Log.getStackTraceString(e));
        }
    }

    public static boolean isPaid() {
        return sIsPaid;
    }

    public static boolean useTextureView() {
        return sUseTextureView;
    }

    public static boolean allowShowPageWhenScreenLock() {
        return sAllowShowPageWhenScreenLock;
    }

    public static boolean allowShowNotify() {
        return sAllowShowNotify;
    }

    public static String getData() {
        return sData;
    }

    public static int[] getDirectDownloadNetworkType() {
        return sDirectDownloadNetworkType;
    }

    public static String getKeywords() {
        return mKeywords;
    }

    public static String getDid() {
        return sDid;
    }

    private static String sDid;

    /**
     * Upserts one entry: with sData [{"name":"personal_ads_type","value":"0"}], a call with
     * ("personal_ads_type", "1") replaces the value in place, while a call with
     * ("game_adapter_did", "x") appends a second entry.
     */
    private static <T> void syncCustomData(String name, T value) {
        JSONArray jsonArray = null;
        if (!StringUtil.isEmpty(sData)) {
            try {
                jsonArray = new JSONArray(sData);
            } catch (Throwable e) {
            }
        }
        // Empty or unparseable text is replaced by a new array, so the earlier contents of sData
        // are dropped on the next write.
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        JSONObject jsonObject = null;
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            // Stops at the first entry with a matching name, so any later duplicates keep their
            // old values.
            if (name.equals(object.optString("name"))) {
                jsonObject = object;
                break;
            }
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            jsonArray.put(jsonObject);
        }
        try {
            jsonObject.put("name", name);
            jsonObject.put("value", value);
        } catch (Throwable e) {
        }
        // Re-serializes the whole array, so getData reflects the change right away.
        sData = jsonArray.toString();
    }

    public static void syncDid(String did) {
        if (StringUtil.isEmpty(did)) {
            return;
        }
        syncCustomData("game_adapter_did", did);
    }

    public static String getPersonalizedAdsStatus() {
        return SpManager.getInstance().getString("lg_personal_ads_type", "-1");
    }

    public static void syncPersonalizedAds(String status) {
        // Only "0" and "1" are accepted; any other value, including the "-1" default, changes
        // neither sData nor the stored preference.
        if ("1".equals(status) || "0".equals(status)) {
            syncCustomData("personal_ads_type", status);
            SpManager.getInstance().putString("lg_personal_ads_type", status);
        }
    }


    /**
     * Sends the given string as the SDK's custom data; it does not read or change sData.
     */
    public static void updateCustomDataToTTAd(String customData) {
        try {
            TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(customData).build());
        } catch (Exception e) {
            AdLogger.log("setCustomDataToTTAd() exception:" + Log.getStackTraceString(e));
        }
    }

    public static void updateDidToMSdk(String did) {
        if (TextUtils.isEmpty(did)) {
            AdLogger.log("updateDidToMSdk did is null...");
            return;
        }
        // Stored before the SDK call so getDid returns it even when no mediation manager is
        // available yet.
        sDid = did;
        //穿山甲did上报
        IMediationManager manager = TTAdSdk.getMediationManager();
        if (manager != null) {
            manager.setPulisherDid(sDid);
        }
    }
}
