package fendevia.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevan.insight.AppInfo;
import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.runtime.BackgroundExecutor;
import com.ralnevan.insight.runtime.InfoCollector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import fendevia.crashlog.CrashLogDbHelper;
import fendevia.logdb.SchemaCreator;

/**
 * Makes one kind of crash report: the crash's data goes through the customizing steps 0 to 5,
 * gets the logcat when the kind wants it, is kept in the crash log and uploaded to the crash
 * server, in the background or at once.
 */
class CrashReporter {
    protected final CrashType type;
    protected final Context context;
    protected final CrashConfig config;
    protected final CrashListener listener;
    protected final InfoCollector collector;

    CrashReporter(CrashType type, Context context, CrashConfig config, CrashListener listener) {
        this.type = type;
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.collector = new InfoCollector(context);
    }

    public com.ralnevan.insight.entity.OooO00o customizeReport(int which, com.ralnevan.insight.entity.OooO00o crash) {
        if (which == 0) {
            crash.put("crash_type", type.name());
            crash.put("collector_id", getCollectorId());
            crash.put("crash_time", System.currentTimeMillis());
        }
        return crash;
    }

    protected boolean shouldCollectLogcat() {
        return true;
    }

    protected boolean isAsyncUpload() {
        return true;
    }

    public int getCollectorId() {
        return 0;
    }

    protected void onCrashReady(com.ralnevan.insight.entity.OooO00o pack) {
        if (listener != null) {
            listener.onCrash(type, pack.toJson());
        }
    }

    void report(JSONObject data) {
        com.ralnevan.insight.entity.OooO00o pack = new com.ralnevan.insight.entity.OooO00o(data);
        for (int which = 0; which <= 5; which++) {
            pack = customizeReport(which, pack);
        }
        if (shouldCollectLogcat()) {
            pack.put("logcat", readLogcat());
        }
        final JSONObject report = pack.toJson();
        record(report);
        onCrashReady(pack);
        if (isAsyncUpload()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    upload(report);
                }
            });
        } else {
            upload(report);
        }
    }

    private void record(JSONObject report) {
        SQLiteDatabase db = new CrashLogDbHelper(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("type", type.name());
            values.put("time", System.currentTimeMillis());
            values.put("content", report.toString());
            db.insert(SchemaCreator.TABLE, null, values);
        } finally {
            db.close();
        }
    }

    private static void upload(JSONObject report) {
        try {
            AppInfo.getNetworkClient().post(AppInfo.getCrashUrl(), report.toString().getBytes(StandardCharsets.UTF_8),
                    Collections.singletonMap("Content-Type", "application/octet-stream"));
        } catch (IOException e) {
            // the report stays in the crash log
        }
    }

    private static JSONArray readLogcat() {
        JSONArray lines = new JSONArray();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "200"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.put(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException noLogcat) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }
}
