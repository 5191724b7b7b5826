// Stand-in for the crash SDK (not available here): a crash report's header, the fields that say
// which app, device, session and launch the crash comes from.
package com.ralnevan.insight.entity;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.ralnevan.insight.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.crash.CrashConfig;

public class Header {
    private final JSONObject json = new JSONObject();
    private final CrashConfig config;

    private Header(CrashConfig config) {
        this.config = config;
    }

    /** A header for the app of the config. */
    public static Header OooO00o(CrashConfig config) {
        Header header = new Header(config);
        header.put("aid", config.getAid());
        header.put("package", config.getContext().getPackageName());
        return header;
    }

    /** The device. */
    public void OooOO0O() {
        put("os_version", Build.VERSION.RELEASE);
        put("sdk_int", Build.VERSION.SDK_INT);
        put("model", Build.MODEL);
        put("manufacturer", Build.MANUFACTURER);
    }

    /** The app's version. */
    public void OooOOO0() {
        put("version_code", config.getVersionCode());
        put("version_name", config.getVersionName());
    }

    /** The process. */
    public void OooOOOO() {
        put("pid", Process.myPid());
    }

    /** The session. */
    public static void OooO0OO(Header header) {
        header.put("session_id", AppInfo.getSessionDirName());
    }

    /** How long after the process started the launch crashed. */
    public static void OooO0oo(Header header) {
        header.put("launch_time", SystemClock.uptimeMillis() - Process.getStartUptimeMillis());
    }

    public JSONObject OooOOoo() {
        return json;
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
