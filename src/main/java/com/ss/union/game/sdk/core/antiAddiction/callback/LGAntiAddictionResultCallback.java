package com.ss.union.game.sdk.core.antiAddiction.callback;

/**
 * The game's callback for the anti-addiction result of the device's real-name check.
 */
public interface LGAntiAddictionResultCallback {
    void onResult(boolean isAdult);
}
