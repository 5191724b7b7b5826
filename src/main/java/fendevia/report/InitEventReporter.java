package fendevia.report;

import com.ss.union.game.sdk.core.applog.AppLogManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK init's result and status as AppLog events.
 */
public class InitEventReporter {

    public static void reportInitResult(String result, String code, String message) {
        reportInitResultWithExtra(result, code, message, null);
    }

    public static void reportInitResultWithExtra(String result, String code, String message, HashMap<String, String> extra) {
        try {
            JSONObject params = new JSONObject();
            params.put("result", result);
            params.put("error_code", code);
            params.put("error_msg", message);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            AppLogManager.getInstance().onEventV3("lg_sdk_init_result", params);
        } catch (Exception ignored) {
        }
    }

    public static void reportInitStatus(String step, boolean success, int code, String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("step", step);
            params.put("success", success);
            params.put("error_code", code);
            params.put("error_msg", message);
            AppLogManager.getInstance().onEventV3("lg_sdk_init_status", params);
        } catch (Exception ignored) {
        }
    }
}
