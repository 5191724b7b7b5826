package com.ss.union.game.sdk.core.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.bytedance.applog.AppLog;
import com.google.gson.JsonArray;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.util.ActivityTracker;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.config.LGOptAdConfigManager;
import com.ss.union.game.sdk.core.base.init.provider.SDKInitController;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SDKInitTest {
    static class Recorder implements LGSdkInitCallback {
        final List<String> results = new ArrayList<>();

        @Override
        public void onInitSuccess(String uid, String openId, String token, String extra) {
            results.add("ok " + uid + " " + openId + " " + token);
        }

        @Override
        public void onInitFailed(int code, String message) {
            results.add("fail " + code);
        }
    }

    @Test
    public void providerStartsSdkThenInitSignsInAndRejectsBadCalls() throws Exception {
        GameSdkTestSupport.startSdk();
        assertNotNull(ContextHolder.getContext());
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        assertSame(activity, ActivityTracker.getCurrentActivity());

        Recorder nullContext = new Recorder();
        LGSDKCore.init(null, nullContext);
        assertEquals("fail 4", nullContext.results.get(0));

        // A game that left out its lg_app_name_v2 string.
        final Resources base = RuntimeEnvironment.getApplication().getResources();
        final Resources noName = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return "lg_app_name_v2".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
            }
        };
        Context noStrings = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return noName;
            }
        };
        Recorder missing = new Recorder();
        LGSDKCore.init(noStrings, missing);
        assertEquals("fail 4", missing.results.get(0));
        assertFalse(SDKInitController.isInitializing());

        // The server does not know the game: the init fails with the flow's code and may be retried.
        JsonArray config = TestBackend.start().collection("gamesdk_config");
        JsonArray saved = config.deepCopy();
        while (config.size() > 0) {
            config.remove(0);
        }
        final Recorder unknown = new Recorder();
        LGSDKCore.init(activity, unknown);
        GameSdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !unknown.results.isEmpty();
            }
        });
        assertEquals("fail -2", unknown.results.get(0));
        assertFalse(SDKInitController.isInitializing());
        // A game that tries again from its failure callback hears the new try's answer.
        final Activity host = activity;
        final Recorder retry = new Recorder();
        LGSDKCore.init(activity, new Recorder() {
            @Override
            public void onInitFailed(int code, String message) {
                LGSDKCore.init(host, retry);
            }
        });
        GameSdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !retry.results.isEmpty();
            }
        });
        assertEquals("fail -2", retry.results.get(0));
        config.addAll(saved);

        final Recorder first = new Recorder();
        Recorder during = new Recorder();
        LGSDKCore.init(activity, first);
        LGSDKCore.init(activity, during);
        assertEquals("fail 2", during.results.get(0));
        GameSdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.results.isEmpty();
            }
        });
        String[] ok = first.results.get(0).split(" ");
        assertEquals("ok", ok[0]);
        assertEquals(32, ok[2].length());
        assertTrue(SDKInitController.isInitSucceeded());
        // The tasks fed the server's config to the parsers and the player to analytics.
        assertEquals("[902002]", LGOptAdConfigManager.getInstance().getNormalRitReward().toString());
        assertEquals("[901004]", LGOptAdConfigManager.getInstance().getNormalRitInterstitial().toString());
        assertFalse(AppLog.getDid().isEmpty());
        assertTrue(AppLog.getHeaderInfo().get("lgsdk_header").toString().contains(ok[2]));

        Recorder again = new Recorder();
        LGSDKCore.init(activity, again);
        assertEquals("fail 3", again.results.get(0));
    }
}
