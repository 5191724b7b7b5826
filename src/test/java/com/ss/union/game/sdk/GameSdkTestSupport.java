package com.ss.union.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.MainDialog;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;

import com.ss.union.game.sdk.core.base.init.provider.LGSDKInitContentProvider;
import com.torbedor.backend.TestBackend;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the SDK as the host does (its ContentProvider) with the backend stand-in, and waits for
 * work that crosses threads.
 */
public class GameSdkTestSupport {
    public static void startSdk() throws Exception {
        // a device not verified yet: the stand-in forgets the real-name records of earlier tests
        JsonArray verified = TestBackend.start().collection("gamesdk_realname");
        synchronized (verified) {
            verified.asList().clear();
        }
        Robolectric.setupContentProvider(LGSDKInitContentProvider.class, "com.chaozh.iReaderFree.lgsdkinit");
    }

    /**
     * The page on top of the SDK dialog over the activity, after the main looper ran.
     */
    public static BaseFragment topPage(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        MainDialog dialog = (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        List<Fragment> stack = dialog.getFragmentStack();
        return stack.isEmpty() ? null : (BaseFragment) stack.get(stack.size() - 1);
    }

    /**
     * Sends a message from the page, as its script does through the bridge.
     */
    public static void postFromPage(WebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(LGJsBridge.NAME);
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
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
