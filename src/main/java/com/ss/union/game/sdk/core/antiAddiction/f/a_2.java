package com.ss.union.game.sdk.core.antiAddiction.f;

import com.ss.union.game.sdk.core.antiAddiction.callback.LGAntiAddictionResultCallback;

/**
 * Holds the game's global anti-addiction callback and tells it each real-name result.
 */
public class a_2 {
    private static volatile LGAntiAddictionResultCallback globalCallback;

    public void setLGAntiAddictionGlobalCallback(LGAntiAddictionResultCallback callback) {
        globalCallback = callback;
    }

    /**
     * Drops the global callback.
     */
    public void OooO0O0() {
        globalCallback = null;
    }

    public static void notifyResult(boolean isAdult) {
        LGAntiAddictionResultCallback callback = globalCallback;
        if (callback != null) {
            callback.onResult(isAdult);
        }
    }
}
