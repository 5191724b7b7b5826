package com.ss.union.game.sdk.ad.client_bidding.util;

import android.os.Looper;

import com.ss.union.game.sdk.common.util.MainThreadExecutor;

public class CBThreadUtils {

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MainThreadExecutor.post(runnable);
        }
    }
}
