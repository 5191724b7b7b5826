package com.ss.union.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.union.game.sdk.core.base.init.provider.LGSDKInitContentProvider;
import com.torbedor.backend.TestBackend;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Starts the SDK as the host does (its ContentProvider) with the backend stand-in, and waits for
 * work that crosses threads.
 */
public class GameSdkTestSupport {
    public static void startSdk() throws Exception {
        TestBackend.start();
        Robolectric.setupContentProvider(LGSDKInitContentProvider.class, "com.chaozh.iReaderFree.lgsdkinit");
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
