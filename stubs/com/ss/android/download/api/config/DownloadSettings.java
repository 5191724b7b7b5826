// Stand-in for the ad SDK's download library (not available here): it only keeps the settings.
package com.ss.android.download.api.config;

import org.json.JSONObject;

public interface DownloadSettings {
    JSONObject get();
}
