package com.ralnevan.insight.config;

import com.ralnevan.insight.AppInfo;
import com.ralnevan.insight.entity.ExceptionModuleConfig;
import com.ralnevan.insight.files.DebugLog;
import com.ralnevan.insight.runtime.ConfigApplier;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Fetches the crash config from the settings server for the app's package; applies it, stamps
 * every module and saves both.
 */
public class ConfigRecovery {

    public static void fetchConfig() {
        try {
            String url = AppInfo.getSettingsUrl() + "?aid=" + URLEncoder.encode(AppInfo.getContext().getPackageName(), "UTF-8");
            MultipartUploader request = new MultipartUploader(url, "POST", null, false);
            for (String module : ExceptionModuleConfig.getModules()) {
                request.addFormField("module", module);
            }
            JSONObject answer = new JSONObject(request.send());
            JSONObject body = answer.optJSONObject("body");
            JSONArray config = body == null ? null : body.optJSONArray("config");
            if (answer.optInt("code", -1) != 0 || config == null) {
                DebugLog.debug("no crash config: " + answer);
                return;
            }
            ConfigApplier.apply(config, true);
            for (String module : ExceptionModuleConfig.getModules()) {
                CrashConfigManager.recordModuleTimestamp(module);
            }
            CrashConfigManager.saveConfig(true, config);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }
}
