package fendevia.sdkloader;

import com.qumeng.advlib.core.QMConfig;

import fendevia.loader.RemoteUpdater;

import org.json.JSONObject;

/**
 * SdkLoader's update check: the same update as RemoteUpdater's, handed to SdkLoader.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(QMConfig config) {
        JSONObject update = RemoteUpdater.copyUpdate(config.getContext());
        if (update != null) {
            SdkLoader.onConfigReceived(update);
        }
    }
}
