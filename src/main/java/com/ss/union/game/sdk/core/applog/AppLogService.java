package com.ss.union.game.sdk.core.applog;

import android.content.Context;

import org.json.JSONObject;

/**
 * The game's access to the SDK's analytics (AppLog).
 */
public interface AppLogService {
    void updateUserInfo(String openId, String userId, boolean isAdult, String appIdByCp);

    void updateDeviceAdultInfo(boolean isAdult, String appIdByCp);

    String getDid();

    String getIid();

    String getUserID();

    void init(Context context, String appId, String appLogChannel, boolean enablePlay);

    void onEventV3(String eventName, JSONObject params);

    void onEventV3(String eventName, String params);

    String getVersion();

    void registerAbConfigGetListener(AppLogAbConfigGetListener listener);

    void registerIdUpdateListener(AppLogIdUpdateListener listener);

    void registerOaidListener(AppLogOaidListener listener);

    void unRegisterAbConfigGetListener(AppLogAbConfigGetListener listener);

    void unRegisterIdUpdateListener(AppLogIdUpdateListener listener);

    void unRegisterOaidListener(AppLogOaidListener listener);
}
