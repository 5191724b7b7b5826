// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
// Slots come from setSlotConfig (JSON: code id -> {"ecpm": "...", or "custom_class", "adn_slot_id",
// "bidding": 1}); a load of an empty or unknown code id answers with an error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TTAdSdk {
    public static final String VERSION = "standin-1.0";

    private static JSONObject slots = new JSONObject();
    private static TTAdConfig config;
    private static String publisherDid;

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new StandInAdNative(context);
        }

        @Override
        public String getSDKVersion() {
            return VERSION;
        }
    };

    private static final IMediationManager MEDIATION = new IMediationManager() {
        @Override
        public void setPulisherDid(String did) {
            publisherDid = did;
        }

        @Override
        public Map<String, Object> getMediationExtraInfo() {
            Map<String, Object> info = new HashMap<>();
            if (publisherDid != null) {
                info.put("gm_usb", "{\"did\":\"" + publisherDid + "\"}");
            }
            return info;
        }
    };

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static IMediationManager getMediationManager() {
        return MEDIATION;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static void setSlotConfig(String json) {
        try {
            slots = new JSONObject(json);
        } catch (JSONException e) {
            slots = new JSONObject();
        }
    }

    static JSONObject getSlot(String codeId) {
        return codeId == null ? null : slots.optJSONObject(codeId);
    }
}
