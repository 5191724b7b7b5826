package com.ss.union.game.sdk.ad.ad_mediation;

import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.core.applog.AppLogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's ad events of one slot to analytics as "lg_ad_event".
 */
class AdEventReporter {
    static final String EVENT = "lg_ad_event";

    private static void report(String slotId, String type, String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("slot_id", slotId);
            params.put("ad_type", type);
            params.put("action", action);
        } catch (JSONException ignored) {
        }
        AdLogger.log("ad event " + params);
        AppLogManager.getInstance().onEventV3(EVENT, params);
    }

    static void reportShowCalled(String slotId, String type) {
        report(slotId, type, "show_called");
    }

    static void reportShowTooFrequent(String slotId, String type) {
        report(slotId, type, "show_too_frequent");
    }

    static void reportShow(String slotId, String type) {
        report(slotId, type, "show");
    }

    static void reportClick(String slotId, String type) {
        report(slotId, type, "click");
    }

    static void reportClose(String slotId, String type) {
        report(slotId, type, "close");
    }

    static void reportVideoComplete(String slotId, String type) {
        report(slotId, type, "video_complete");
    }
}
