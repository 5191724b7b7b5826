package fendevia.core;

import fendevia.callback.LogCallback;

/**
 * Holds the log sink that the SDK's core modules write to.
 */
public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();
    private LogCallback logCallback;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public void log(String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }
}
