/*
 * Stand-in for the AppLog analytics SDK (the real SDK is not available). It records the events
 * and header info it is given; init makes a device id and install id on the device (kept in the
 * "applog_stub" preferences) and tells the observers; AB values come from setAbConfig.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AppLog {
    private static final List<Object[]> events = new ArrayList<>();
    private static final HashMap<String, Object> header = new HashMap<>();
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static IOaidObserver oaidObserver;
    private static JSONObject abConfig = new JSONObject();
    private static InitConfig config;
    private static String did = "";
    private static String iid = "";

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        SharedPreferences sp = context.getSharedPreferences("applog_stub", Context.MODE_PRIVATE);
        did = sp.getString("did", null);
        if (did == null) {
            did = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000000L);
            sp.edit().putString("did", did).apply();
        }
        iid = String.valueOf(System.nanoTime() % 1000000000L);
        for (IDataObserver observer : new ArrayList<>(observers)) {
            observer.onIdLoaded(did, iid, "");
            observer.onRemoteAbConfigGet(false, abConfig);
        }
        if (oaidObserver != null && initConfig.oaidEnabled) {
            oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(UUID.nameUUIDFromBytes(did.getBytes()).toString()));
        }
    }

    public static AppLogInstance newInstance() {
        return new AppLogInstance();
    }

    public static class AppLogInstance {
        private InitConfig config;

        public void init(Context context, InitConfig initConfig) {
            config = initConfig;
        }

        public InitConfig getConfig() {
            return config;
        }
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> info) {
        header.putAll(info);
    }

    public static synchronized HashMap<String, Object> getHeaderInfo() {
        return new HashMap<>(header);
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getUserID() {
        return did.isEmpty() ? "" : "u" + did;
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(new Object[]{event, params});
    }

    public static synchronized List<Object[]> getEvents() {
        return new ArrayList<>(events);
    }

    public static InitConfig getConfig() {
        return config;
    }

    public static synchronized void setAbConfig(JSONObject config) {
        abConfig = config;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAbConfig(String key, T def) {
        Object value = abConfig.opt(key);
        return value == null ? def : (T) value;
    }
}
