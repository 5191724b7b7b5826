// Stand-in for the crash/APM SDK (not available here).
// Per-module settings of the crash config: tracked or not, and how often to refresh it.
package com.ralnevan.insight.runtime;

import java.util.HashMap;
import java.util.Map;

public class ModuleSettings {
    public static final long DEFAULT_INTERVAL = 3600000;
    private static final Map<String, Long> intervals = new HashMap<>();

    static synchronized void set(Map<String, Long> moduleIntervals) {
        intervals.clear();
        intervals.putAll(moduleIntervals);
    }

    public static synchronized boolean isModuleTracked(String module) {
        return intervals.isEmpty() || intervals.containsKey(module);
    }

    public static synchronized long getUpdateInterval(String module) {
        Long interval = intervals.get(module);
        return interval == null ? DEFAULT_INTERVAL : interval;
    }
}
