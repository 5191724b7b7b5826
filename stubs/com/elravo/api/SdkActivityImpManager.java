// Stand-in for the Huichuan ad SDK (not available here).
// Bridges registered for the SDK's activities, by key; a lookup takes the bridge out.
package com.elravo.api;

import java.util.HashMap;
import java.util.Map;

public class SdkActivityImpManager {
    private static final Map<String, IActivityBridge> bridges = new HashMap<>();

    public static synchronized void register(String key, IActivityBridge bridge) {
        bridges.put(key, bridge);
    }

    public static synchronized IActivityBridge getBridge(String key, IActivityBridge fallback) {
        IActivityBridge bridge = key == null ? null : bridges.remove(key);
        return bridge != null ? bridge : fallback;
    }
}
