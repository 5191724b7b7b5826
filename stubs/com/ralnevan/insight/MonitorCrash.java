/*
 * Stand-in for the APM/crash-reporting SDK (the real SDK is not available): each monitor records
 * its app id, version, channel, tags and the errors it is given. The app's monitor starts the
 * crash catcher (fendevia.crash) and records the crash reports it is told of.
 */
package com.ralnevan.insight;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorCrash implements fendevia.crash.CrashListener {
    private static final List<MonitorCrash> monitors = new ArrayList<>();
    private static String appLogName;

    public final String aid;
    public final long versionCode;
    public final String versionName;
    public final String packageName;
    public final Map<String, String> tags = new HashMap<>();
    public final List<Object[]> errors = new ArrayList<>();
    public final List<org.json.JSONObject> crashes = new ArrayList<>();
    private final Config config = new Config();

    private MonitorCrash(String aid, long versionCode, String versionName, String packageName) {
        this.aid = aid;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        synchronized (monitors) {
            monitors.add(this);
        }
    }

    public static MonitorCrash init(Context context, String aid, long versionCode, String versionName) {
        // The app's monitor loads the crash config and refreshes it from the settings server.
        AppInfo.init(context);
        com.ralnevan.insight.config.CrashConfigManager.checkAndUpdateConfigAsync();
        MonitorCrash monitor = new MonitorCrash(aid, versionCode, versionName, context.getPackageName());
        fendevia.crash.CrashCatcher.start(AppInfo.getContext(),
                new fendevia.crash.CrashConfig(AppInfo.getContext(), aid, versionCode, versionName), monitor);
        return monitor;
    }

    public static MonitorCrash initSDK(Context context, String aid, int versionCode, String versionName, String packageName) {
        return new MonitorCrash(aid, versionCode, versionName, packageName);
    }

    public static void reInitAppLog(String name) {
        appLogName = name;
    }

    public static List<MonitorCrash> getMonitors() {
        synchronized (monitors) {
            return new ArrayList<>(monitors);
        }
    }

    public synchronized void addTags(String key, String value) {
        tags.put(key, value);
    }

    public Config config() {
        return config;
    }

    public synchronized void reportCustomErr(String event, String title, Throwable t) {
        errors.add(new Object[]{event, title, t});
    }

    @Override
    public synchronized void onCrash(CrashType type, org.json.JSONObject report) {
        crashes.add(report);
    }

    public static class Config {
        public String channel;

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
