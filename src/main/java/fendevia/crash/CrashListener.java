package fendevia.crash;

import com.ralnevan.insight.CrashType;

import org.json.JSONObject;

/**
 * Told of each crash report once it is ready.
 */
public interface CrashListener {
    void onCrash(CrashType type, JSONObject report);
}
