// Stand-in for the crash/APM SDK (not available here).
package com.ralnevan.insight.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
