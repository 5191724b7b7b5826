package com.torbedor.iReader.DB;

/**
 * Log of the times a one-off tip was shown, per tag (kept in the preferences).
 */
public class CloudTipStore {
    private static final CloudTipStore sInstance = new CloudTipStore();

    public static CloudTipStore getInstance() {
        return sInstance;
    }

    private static String key(String tag) {
        return "tip_log_" + tag;
    }

    public synchronized void record(String tag) {
        String log = SPHelper.getInstance().getString(key(tag), "");
        SPHelper.getInstance().setString(key(tag), log + System.currentTimeMillis() + ",");
    }

    public int queryCount(String tag) {
        return queryCountSince(tag, Long.MIN_VALUE);
    }

    /** How often the tip was shown at or after the time (ms). */
    public synchronized int queryCountSince(String tag, long since) {
        int count = 0;
        for (String t : SPHelper.getInstance().getString(key(tag), "").split(",")) {
            if (!t.isEmpty() && Long.parseLong(t) >= since) {
                count++;
            }
        }
        return count;
    }
}
