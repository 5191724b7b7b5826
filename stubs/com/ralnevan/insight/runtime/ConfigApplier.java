// Stand-in for the crash/APM SDK (not available here).
// Applies a crash config: an array of {"module", "update_interval"}; null restores the defaults.
package com.ralnevan.insight.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ConfigApplier {
    private static JSONArray applied;

    public static synchronized void apply(JSONArray config, boolean fromServer) {
        applied = config;
        Map<String, Long> intervals = new HashMap<>();
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject module = config.optJSONObject(i);
            if (module != null && module.has("module")) {
                intervals.put(module.optString("module"), module.optLong("update_interval", ModuleSettings.DEFAULT_INTERVAL));
            }
        }
        ModuleSettings.set(intervals);
    }

    public static synchronized JSONArray getApplied() {
        return applied;
    }
}
