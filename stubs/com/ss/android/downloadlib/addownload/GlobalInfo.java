// Stand-in for the ad SDK's download library (not available here): it only keeps the settings.
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.config.DownloadSettings;

import org.json.JSONObject;

public class GlobalInfo {
    private static DownloadSettings settings;

    public static void setDownloadSettings(DownloadSettings downloadSettings) {
        settings = downloadSettings;
    }

    public static JSONObject getDownloadSettings() {
        JSONObject json = settings == null ? null : settings.get();
        return json == null ? new JSONObject() : json;
    }
}
