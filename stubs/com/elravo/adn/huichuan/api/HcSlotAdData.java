// Stand-in for the Huichuan ad SDK (not available here).
package com.elravo.adn.huichuan.api;

import java.util.HashMap;
import java.util.Map;

public class HcSlotAdData {
    private final String slotKey;
    private final Config config;

    public HcSlotAdData(String slotKey, Config config) {
        this.slotKey = slotKey;
        this.config = config;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public Config getConfig() {
        return config;
    }

    /** Per-slot settings: slot key -> key -> value. */
    public static class Config {
        private final Map<String, Long> values = new HashMap<>();

        public Config put(String slotKey, String key, long value) {
            values.put(slotKey + "/" + key, value);
            return this;
        }

        public long getLong(String slotKey, String key, long def) {
            Long value = values.get(slotKey + "/" + key);
            return value == null ? def : value;
        }
    }
}
