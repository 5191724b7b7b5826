package com.ralnevan.insight.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnevan.insight.MonitorCrash;
import com.ralnevan.insight.files.FileIoUtils;
import com.ralnevan.insight.files.FilePaths;
import com.ralnevan.insight.runtime.ModuleSettings;
import com.torbedor.backend.TestBackend;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashConfigTest {

    @Test
    public void monitorStartFetchesSavesAndThenKeepsTheCrashConfig() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(FilePaths.getFilesDirPath(app), "apminsight/configCrash");
        File config = new File(dir, "configFile");
        File stamps = new File(dir, "configInvalid");
        config.delete();
        stamps.delete();
        CrashConfigManager.clearModuleTimestamps();

        MonitorCrash.init(app, "10001", 1, "1.0");
        long end = System.currentTimeMillis() + 10000;
        while (!stamps.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONArray saved = new JSONArray(FileIoUtils.readText(config));
        assertEquals("anr", saved.getJSONObject(2).getString("module"));
        assertEquals(3, FileIoUtils.readMap(stamps).size());
        assertEquals(600000, ModuleSettings.getUpdateInterval("anr"));
        assertTrue(CrashConfigManager.isLoading());
        assertFalse("fresh stamps need no fetch", CrashConfigManager.shouldUpdateConfig(false));

        CrashConfigManager.clearModuleTimestamps();
        assertTrue("a missing module stamp needs a fetch", CrashConfigManager.shouldUpdateConfig(false));
    }

    @Test
    public void uploaderPostsMultipartAndAnswersErrorWhenUnreachable() throws Exception {
        TestBackend.start();
        MultipartUploader ok = new MultipartUploader(System.getProperty("ireader.server") + "/apm/settings?aid=x",
                "POST", null, false);
        ok.addFormField("module", "java");
        String answer = ok.send();
        assertTrue(answer, answer.contains("update_interval"));
        assertEquals("error", new MultipartUploader("http://127.0.0.1:1/apm/settings", "POST", null, false).send());
    }
}
