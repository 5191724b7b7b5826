package com.ss.union.game.sdk.core.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.ralnevan.insight.MonitorCrash;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.core.apm.ApmManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLogAndApmTest {
    @Test
    public void appLogRecordsEventsUserInfoAndHandsOutIds() throws Exception {
        GameSdkTestSupport.startSdk();
        final String[] ids = new String[2];
        AppLogManager.getInstance().registerIdUpdateListener(new AppLogIdUpdateListener() {
            @Override
            public void onIdChanged(String did, String iid) {
                ids[0] = did;
                ids[1] = iid;
            }
        });
        AppLogManager.getInstance().init(RuntimeEnvironment.getApplication(), "10001", "local", false);
        GameSdkTestSupport.await(() -> ids[0] != null);
        assertEquals(AppLog.getDid(), ids[0]);
        assertEquals(AppLogManager.getInstance().getDid(), ids[0]);
        assertEquals("local", AppLog.getConfig().channel);

        AppLogManager.getInstance().onEventV3("game_level", "{\"level\":3}");
        AppLogManager.getInstance().onEventV3("bad", "not json");
        List<Object[]> events = AppLog.getEvents();
        Object[] last = events.get(events.size() - 1);
        assertEquals("game_level", last[0]);
        assertEquals(3, ((JSONObject) last[1]).getInt("level"));

        AppLogManager.getInstance().updateUserInfo("open-1", "7", true, "10001");
        JSONObject header = (JSONObject) AppLog.getHeaderInfo().get("lgsdk_header");
        assertEquals("open-1", header.getString("open_id"));
        assertEquals(1, header.getInt("is_adult"));
        AppLogManager.getInstance().updateDeviceAdultInfo(false, "10001");
        header = (JSONObject) AppLog.getHeaderInfo().get("lgsdk_header");
        assertFalse(header.has("open_id"));
        assertEquals(0, header.getInt("is_adult"));
    }

    @Test
    public void apmTagsBothMonitorsAndFilesSdkErrorsUnderTheSdk() throws Exception {
        GameSdkTestSupport.startSdk();
        ApmManager.addApmTag("level", "3");
        ApmManager.initApmSDK(RuntimeEnvironment.getApplication(), "10001", "20002", 1, "1.0", "local",
                Collections.singletonMap("cp", "x"));
        MonitorCrash app = null;
        MonitorCrash sdk = null;
        for (MonitorCrash m : MonitorCrash.getMonitors()) {
            if ("com.ss.union.game.sdk".equals(m.packageName)) {
                sdk = m;
            } else {
                app = m;
            }
        }
        ApmManager.addApmTag("stage", "boss");
        for (MonitorCrash m : new MonitorCrash[]{app, sdk}) {
            Map<String, String> tags = m.tags;
            assertEquals("3", tags.get("level"));
            assertEquals("boss", tags.get("stage"));
            assertEquals("local", m.config().channel);
        }

        int appErrors = app.errors.size();
        int sdkErrors = sdk.errors.size();
        ApmManager.reportException("game", "NullPointerException at com.game.Level");
        ApmManager.reportException("sdk", "IllegalStateException at com.ss.union.game.sdk.core.X");
        ApmManager.reportException("empty", "");
        assertEquals(appErrors + 2, app.errors.size());
        assertEquals(sdkErrors + 1, sdk.errors.size());
        assertTrue(((Throwable) sdk.errors.get(sdk.errors.size() - 1)[2]).getMessage().contains("core.X"));
    }
}
