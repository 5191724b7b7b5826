package com.ss.union.game.sdk.core.realName;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.core.antiAddiction.f.a_2;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

import org.json.JSONObject;

/**
 * The device's real-name state (kept in the "lg_real_name" preferences) and the game's callback
 * of the real-name flow in progress.
 */
public class RealNameManager {
    private static final RealNameManager INSTANCE = new RealNameManager();
    private LGRealNameCallback callback;

    public static RealNameManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("lg_real_name", Context.MODE_PRIVATE);
    }

    public void setCallback(LGRealNameCallback callback) {
        this.callback = callback;
    }

    public LGRealNameCallback getCallback() {
        return callback;
    }

    public LGRealNameCallback getRealNameCallback() {
        return callback;
    }

    public boolean isVerified() {
        return ContextHolder.getContext() != null && prefs().getBoolean("verified", false);
    }

    public boolean isAdult() {
        return ContextHolder.getContext() != null && prefs().getBoolean("adult", false);
    }

    public void notifySuccess(boolean isAdult, boolean viaQuickAuthOrWhiteList) {
        prefs().edit().putBoolean("verified", true).putBoolean("adult", isAdult).apply();
        AppLogManager.getInstance().updateDeviceAdultInfo(isAdult, "");
        a_2.notifyResult(isAdult);
    }

    public void notifyFail(int code, String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("error_code", code);
            params.put("error_msg", message);
            AppLogManager.getInstance().onEventV3("lg_real_name_fail", params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports how a real-name check ended.
     */
    public static class DataListener {
        public static void report(boolean whiteList) {
            notifyResult(whiteList);
        }

        public static void notifyResult(boolean quick) {
            try {
                JSONObject params = new JSONObject();
                params.put("quick", quick);
                params.put("adult", INSTANCE.isAdult());
                AppLogManager.getInstance().onEventV3("lg_real_name_result", params);
            } catch (Exception ignored) {
            }
        }
    }
}
