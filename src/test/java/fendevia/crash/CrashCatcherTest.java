package fendevia.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.ralnevan.insight.MonitorCrash;
import com.ralnevan.insight.nativecrash.NativeCrashCollector;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import fendevia.crashlog.CrashLogDbHelper;
import fendevia.logdb.SchemaCreator;

@RunWith(RobolectricTestRunner.class)
public class CrashCatcherTest {

    private static List<String> logged(Application app, String type) {
        List<String> rows = new ArrayList<>();
        Cursor c = new CrashLogDbHelper(app).getReadableDatabase().query(SchemaCreator.TABLE, new String[]{"content"},
                "type = ?", new String[]{type}, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows;
    }

    private static JSONObject uploaded(BackendServer server, String text) throws Exception {
        for (int i = 0; i < 250; i++) {
            for (JsonElement e : server.collection("crash_reports")) {
                if (e.toString().contains(text)) {
                    return new JSONObject(e.toString());
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aCrashAtLaunchIsLoggedToldAndUploaded() throws Exception {
        BackendServer server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        MonitorCrash monitor = MonitorCrash.init(app, "10001", 7, "7.0");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("launch boom"));

        List<String> rows = logged(app, "LAUNCH");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("launch boom"));
        JSONObject told = monitor.crashes.get(0);
        assertEquals("10001", told.getJSONObject("header").getString("aid"));
        assertEquals(7, told.getJSONObject("header").getInt("version_code"));
        assertTrue(told.has("logcat"));
        JSONObject report = uploaded(server, "launch boom");
        assertEquals("LAUNCH", report.getString("crash_type"));
        assertTrue(report.getJSONObject("header").has("launch_time"));
    }

    @Test
    public void nativeDumpsAreReportedOnceAtStartAndLateCrashesAreNoLaunchCrashes() throws Exception {
        BackendServer server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        File dir = NativeCrashCollector.getDumpDir(app);
        dir.mkdirs();
        File dump = new File(dir, "1.dmp");
        try (FileWriter out = new FileWriter(dump)) {
            out.write("signal 11 (SIGSEGV) in libnative-test.so");
        }
        MonitorCrash monitor = MonitorCrash.init(app, "10001", 7, "7.0");

        JSONObject report = uploaded(server, "libnative-test.so");
        assertEquals("NATIVE", report.getString("crash_type"));
        assertEquals(1, report.getInt("collector_id"));
        assertFalse("no logcat with a native crash", report.has("logcat"));
        for (int i = 0; i < 250 && dump.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dump.exists());
        assertEquals(1, logged(app, "NATIVE").size());
        assertTrue("the listener is not told of native crashes", monitor.crashes.isEmpty());

        SystemClock.sleep(CrashCatcher.LAUNCH_WINDOW);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("late boom"));
        assertTrue(logged(app, "LAUNCH").isEmpty());
    }
}
