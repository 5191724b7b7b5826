package fendevia.report;

import com.ss.union.game.sdk.core.realName.RealNameManager;

/**
 * The device's real-name state for the init event: "adult", "minor" or "none".
 */
public class RealNameStatusProvider {
    public static String getStatus() {
        RealNameManager manager = RealNameManager.getInstance();
        if (!manager.isVerified()) {
            return "none";
        }
        return manager.isAdult() ? "adult" : "minor";
    }
}
