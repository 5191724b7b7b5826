/*
 * Reads and writes the user's personalized-recommendation switch on the server through one
 * endpoint, with the act parameter choosing between get and update. fetchRecommendState asks for
 * the stored state and, on the UI thread, writes it into local config only when it differs from
 * the device's current value. updateRecommend sends the new state and reports the outcome through
 * toasts, and sends a local broadcast when the server echoes a status. A static flag shared by
 * every instance blocks new reads while one is pending and after one has succeeded.
 */
package com.torbedor.iReader.setting.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性化推荐设置：获取推荐个性化设置信息
 */
public class PreferenceFetcher {

    /**
     * Shared by all instances. It is cleared when a read is sent and set again only on a network
     * error, a non-zero code, a missing body or unparsable JSON, so after one successful read
     * every later requestRecommendState call returns at once.
     */
    private static boolean fetchEnabled = true;

    /**
     * 获取推荐设置
     */
    public static void fetchRecommendState() {
        // Comparing with the local value first means ConfigChanger is called only when server and
        // device disagree, for example when the server says open while recommendations are off
        // locally.
        new PreferenceFetcher().requestRecommendState(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean aBoolean) {
                if (aBoolean != PluginRely.getEnableRecommend()) {
                    new ConfigChanger().enableRecommend(aBoolean);
                }
                return null;
            }
        });
    }

    /**
     * 请求服务器保存的个性化推荐设置信息
     */
    public void requestRecommendState(final Function1<Boolean, Void> callback) {
        // A blocked call returns without ever invoking the callback.
        if (!fetchEnabled) return;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case HttpEvent.EVENT_ON_ERROR:
                        fetchEnabled = true;
                        break;
                    case HttpEvent.EVENT_ON_RESPONSE:
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(msg));
                            // getInt throws JSONException when code is missing or not numeric,
                            // which leads to the catch block that re-enables fetching.
                            int code = jsonObject.getInt("code");
                            if (code != 0) {
                                fetchEnabled = true;
                                return;
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                fetchEnabled = true;
                                return;
                            }

                            // optString never returns null here, so only the exact value open maps
                            // to true; any other status, including an absent field, reports false.
                            final String status = body.optString("status");
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.invoke("open".equals(status));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            if (PluginRely.isDebuggable()) {
                                LOG.E("", "读取个性化设置失败", e);
                            }
                            fetchEnabled = true;
                        }
                        break;
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(params);
        // act is put after addSignParam runs, so at signing time the map holds only usr and p2.
        params.put("act", "get");
        String url = PluginRely.appendURLParam(URL.URL_MINE_RECOMMEND
                + "?" + Util.getSortedParamStr(params));
        PluginRely.getUrlString(false, url, listener, null);
        // The flag is cleared once the request is handed off; each failure path in the listener
        // sets it back.
        fetchEnabled = false;
    }

    /**
     * 更新远程服务器存储的个性化推荐设置信息
     */
    public boolean updateRecommend(final boolean isOpen) {
        if (NetworkUtil.isNetworkUnavailable()) {
            APP.showToast("网络异常，请稍后重试～");
            return false;
        }
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case HttpEvent.EVENT_ON_ERROR:
                        APP.showToast("网络异常，请稍后重试～");
                        break;
                    case HttpEvent.EVENT_ON_RESPONSE:
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(msg));
                            int code = jsonObject.getInt("code");
                            if (code != 0) {
                                // A non-zero code shows the server's msg text, or the generic
                                // failure text when msg is missing or empty.
                                String errorMsg = jsonObject.optString("msg");
                                APP.showToast(TextUtils.isEmpty(errorMsg) ? "设置失败，请稍后重试～" : errorMsg);
                                return;
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                // Without a body the toast follows the requested isOpen value, and
                                // no broadcast is sent.
                                APP.showToast(isOpen ? "已开启" : "已关闭");
                                return;
                            }
                            String status = body.optString("status");
                            // With a body the toast follows the server's status. Only this path
                            // broadcasts action_user_recommend_switch_change, so in-process
                            // receivers can refresh.
                            APP.showToast("open".equals(status) ? "已开启" : "已关闭");
                            Intent intent = new Intent();
                            intent.setAction("action_user_recommend_switch_change");
                            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                        } catch (JSONException e) {
                            APP.showToast("设置失败，请稍后重试～");
                        }
                        break;
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(params);
        params.put("act", "update");
        params.put("status", isOpen ? "open" : "closed");
        String url = PluginRely.appendURLParam(URL.URL_MINE_RECOMMEND
                + "?" + Util.getSortedParamStr(params));
        PluginRely.getUrlString(false, url, listener, null);
        return true;
    }

}
