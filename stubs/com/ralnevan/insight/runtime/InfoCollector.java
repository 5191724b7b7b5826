// Stand-in for the crash SDK (not available here): gathers the state of the app at a crash, its
// threads, memory and free storage.
package com.ralnevan.insight.runtime;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollector {
    private final Context context;

    public InfoCollector(Context context) {
        this.context = context;
    }

    public String getProcessName() {
        return context.getApplicationInfo().processName;
    }

    public JSONObject collect() {
        JSONObject info = new JSONObject();
        Runtime runtime = Runtime.getRuntime();
        try {
            info.put("threads", Thread.activeCount());
            info.put("memory_used", runtime.totalMemory() - runtime.freeMemory());
            info.put("memory_max", runtime.maxMemory());
            info.put("storage_free", context.getFilesDir().getFreeSpace());
        } catch (JSONException ignored) {
        }
        return info;
    }
}
