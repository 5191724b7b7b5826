package fendevia.crash;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ralnevan.insight.nativecrash.NativeCrashCollector;
import com.ralnevan.insight.runtime.BackgroundExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crash SDK's catcher, started with the app's crash monitor: an uncaught exception in the
 * launch window is reported as a launch crash before the previous handler gets it; the native
 * crash dumps an earlier run left are reported at the start.
 */
public class CrashCatcher implements Thread.UncaughtExceptionHandler {
    /** A crash this soon after the start is a launch crash. */
    static final long LAUNCH_WINDOW = 10000;
    private static CrashCatcher sInstance;

    private final Thread.UncaughtExceptionHandler previous;
    private volatile Context context;
    private volatile CrashConfig config;
    private volatile CrashListener listener;
    private volatile long startTime;

    private CrashCatcher(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void start(Context context, CrashConfig config, CrashListener listener) {
        if (sInstance == null) {
            sInstance = new CrashCatcher(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sInstance);
        }
        final CrashCatcher catcher = sInstance;
        catcher.context = context;
        catcher.config = config;
        catcher.listener = listener;
        catcher.startTime = SystemClock.uptimeMillis();
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                catcher.reportNativeCrashes();
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (SystemClock.uptimeMillis() - startTime < LAUNCH_WINDOW) {
            try {
                JSONObject data = new JSONObject();
                data.put("thread", thread.getName());
                data.put("stack", Log.getStackTraceString(e));
                new LaunchCrashReporter(context, config, listener).report(data);
            } catch (Throwable reportFailed) {
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            e.printStackTrace();
        }
    }

    private void reportNativeCrashes() {
        File[] dumps = NativeCrashCollector.getDumpDir(context).listFiles();
        for (int i = 0; dumps != null && i < dumps.length; i++) {
            try {
                JSONObject data = new JSONObject();
                data.put("dump_file", dumps[i].getName());
                data.put("dump", readText(dumps[i]));
                new NativeCrashReporter(context, config, listener).report(data);
                dumps[i].delete();
            } catch (IOException | JSONException unreadable) {
            }
        }
    }

    private static String readText(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
