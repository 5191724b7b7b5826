package com.ss.union.game.sdk.core.realName.presenter;

import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.net.BookEndLoader;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.ss.union.game.sdk.core.base.init.device.DeviceIdHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a name and ID card to the real-name service and tells the page the answer: adult or
 * not, or the service's error code.
 */
public class RealNamePresenter extends BasePresenter<RealNameContract.RealNameView> {
    public static final String PATH = "/gamesdk/realname/verify";

    public void verify(final String card, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                boolean adult = false;
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("app_id", AppIdManager.lgAppID());
                    form.put("device_id", DeviceIdHelper.getDeviceId());
                    form.put("card", card);
                    form.put("name", name);
                    JSONObject answer = new JSONObject(BookEndLoader.post(LGUris.url(PATH), form));
                    code = answer.optInt("code", -1);
                    message = answer.optString("msg");
                    JSONObject body = answer.optJSONObject("body");
                    adult = body != null && body.optBoolean("adult");
                } catch (Exception e) {
                    code = -1;
                    message = "";
                }
                final int finalCode = code;
                final String finalMessage = message;
                final boolean finalAdult = adult;
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttached()) {
                            return;
                        }
                        if (finalCode == 0) {
                            mView.onAuthResult(finalAdult, false);
                        } else {
                            mView.onAuthFail(finalCode, finalMessage);
                        }
                    }
                });
            }
        }, "lg-real-name").start();
    }
}
