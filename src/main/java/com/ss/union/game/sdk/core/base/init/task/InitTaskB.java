package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.net.BookEndLoader;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.ss.union.game.sdk.core.base.init.device.DeviceIdHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the device in to the SDK server: its answer gives the user id, open id and token that
 * the init hands to the game.
 */
public class InitTaskB extends TaskFlow.Task {
    public static final String PATH = "/gamesdk/device/login";
    public static final String KEY_UID = "uid";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_TOKEN = "token";

    @Override
    protected void run(final TaskFlow flow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("app_id", AppIdManager.lgAppID());
                    form.put("device_id", DeviceIdHelper.getDeviceId());
                    JSONObject answer = new JSONObject(BookEndLoader.post(LGUris.url(PATH), form));
                    code = answer.optInt("code", -1);
                    message = answer.optString("msg");
                    JSONObject body = answer.optJSONObject("body");
                    if (code == 0 && body != null) {
                        flow.put(KEY_UID, body.optString(KEY_UID));
                        flow.put(KEY_OPEN_ID, body.optString(KEY_OPEN_ID));
                        flow.put(KEY_TOKEN, body.optString(KEY_TOKEN));
                    }
                } catch (Exception e) {
                    code = -3;
                    message = "login error: " + e.getMessage();
                }
                final int finalCode = code;
                final String finalMessage = message;
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCode == 0) {
                            flow.next();
                        } else {
                            flow.fail(finalCode, finalMessage);
                        }
                    }
                });
            }
        }, "lg-init-login").start();
    }
}
