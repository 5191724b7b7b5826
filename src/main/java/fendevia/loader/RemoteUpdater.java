package fendevia.loader;

import android.content.Context;

import com.qumeng.advlib.common.e;
import com.qumeng.advlib.core.QMConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Checks for a newer ad SDK jar. The update is a jar on this machine that the setting
 * qumeng.sdk.jar names (its manifest's Implementation-Version is its version); a newer one than
 * the saved remote version is copied in as the remote jar and handed to the loader.
 */
public class RemoteUpdater {
    public static final String JAR_SETTING = "qumeng.sdk.jar";
    private static final RemoteUpdater INSTANCE = new RemoteUpdater();

    public static RemoteUpdater getInstance() {
        return INSTANCE;
    }

    public void checkUpdate(QMConfig config) {
        JSONObject update = copyUpdate(config.getContext());
        if (update != null) {
            RemoteSdkLoader.handleRemoteConfig(update);
        }
    }

    /**
     * Copies the newer jar to the remote jar's place; returns {"version"} or null when there is none.
     */
    public static JSONObject copyUpdate(Context context) {
        String path = System.getProperty(JAR_SETTING);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            String version;
            try (JarFile jar = new JarFile(path)) {
                Manifest manifest = jar.getManifest();
                version = manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
            }
            String saved = context.getSharedPreferences(RemoteSdkLoader.CONFIG_PREFS_NAME, 0)
                    .getString("aisdk_lib_version", "0");
            if (version == null || compareVersions(version, saved) <= 0) {
                return null;
            }
            File target = new File(context.getDir("qm", 0), RemoteSdkLoader.REMOTE_JAR_NAME);
            target.delete();
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                e.b(in, out);
            }
            return new JSONObject().put("version", version);
        } catch (Exception error) {
            return null;
        }
    }

    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException ex) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
