package fendevia.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qumeng.advlib.common.d;
import com.qumeng.advlib.common.e;
import com.qumeng.advlib.core.QMConfig;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class RemoteSdkLoader {

    public static final String TRACE_URL = "https://tracelog-debug.aiclk.com";

    public static final String CONFIG_PREFS_NAME = "qumeng_loadremote_config";
    public static final String LOCAL_JAR_NAME = Build.VERSION.RELEASE.contains("12") ? "_qumeng_localjar" : "_qumeng_local.jar";
    public static final String REMOTE_JAR_NAME = Build.VERSION.RELEASE.contains("12") ? "_qumeng_remotejar" : "_qumeng_remote.jar";
    private static SdkConfig sdkConfig;
    private static Context appContext;

    public RemoteSdkLoader() {
    }

    public static boolean initSdk(QMConfig qmConfig, @NonNull SdkConfig sdkConf) {
        hostVersion = qmConfig.getVersionName();
        sdkConfig = sdkConf;
        if (initCount.getAndIncrement() > 0) {
            return false;
        }
        appContext = qmConfig.getContext();
        d.a(appContext);
        startTime = System.currentTimeMillis();

        loadSdk(qmConfig);
        return true;
    }


    private static Bundle createLoadBundle() {
        Bundle data = new Bundle();
        data.putString("expectedSdkVersion", loadedVersion);
        data.putString("sdkVersion", sdkConfig.getSdkVersion());
        return data;
    }

    private static String getSavedLocalVersion(Context context) {
        return context.getSharedPreferences(CONFIG_PREFS_NAME, 0)
                .getString("aisdk_lib_local", "0");
    }

    public static void notifyStatus(Context context, int status) {
        if (context != null) {
            d.b(context, status);
        } else if (appContext != null) {
            d.b(appContext, status);
        }
    }

    private static int[] readVersionFlags(Context context) {
        try {
            SharedPreferences spPerf = context.getSharedPreferences(CONFIG_PREFS_NAME, 0);
            localVersion = spPerf.getString("aisdk_lib_local", "1.0");
            remoteVersion = spPerf.getString("aisdk_lib_version", "1.0");
            int isLocalOk = isVersionAtLeast(localVersion, "3.462") ? 1 : 0;
            int isRemoteOk = isVersionAtLeast(remoteVersion, "3.462") ? 1 : 0;

            return new int[]{isLocalOk, isRemoteOk};
        } catch (Throwable readError) {
            d.a(context, readError.getMessage());
            return new int[]{0, 0};
        }
    }

    private static boolean initDirs(Context context) {
        try {
            if (baseDir == null) {
                baseDir = context.getDir("qm", 0).getAbsolutePath();
                if (Build.VERSION.SDK_INT >= 21) {
                    codeDir = context.getCodeCacheDir().getAbsolutePath();
                } else {
                    codeDir = context.getFilesDir().getAbsolutePath();
                }
            }

            return true;
        } catch (NullPointerException nullError) {
            nullError.printStackTrace();
            return false;
        }
    }

    private static void copyAssetJar() {
        try {
            File localJarFile = new File(baseDir + "/" + LOCAL_JAR_NAME);
            try {
                if (localJarFile.exists()) {
                    localJarFile.delete();
                }
            } catch (Throwable deleteErr) {
            }
            try (InputStream assetIn = appContext.getAssets().open(sdkConfig.getAssetJarName());
                 FileOutputStream localJarOut = new FileOutputStream(localJarFile)) {
                e.b(assetIn, localJarOut);
            }
            localJarFile.setReadOnly();
            jarFileName = LOCAL_JAR_NAME;
            loadedVersion = "3.462";
            loadedRemote = false;

            saveLocalVersion(appContext);

        } catch (IOException ioError) {
            ioError.printStackTrace();
        } catch (Throwable otherError) {
        }
        jarFileName = LOCAL_JAR_NAME;
        loadedVersion = "3.462";

    }

    private static void loadClassLoader(String loadName) throws ClassNotFoundException {
        classLoader = null;
        String jarPath = baseDir + "/" + loadName;
        classLoader = new RemoteClassLoader(jarPath, codeDir, null,
                RemoteSdkLoader.class.getClassLoader());
        classLoader.loadEntryClass(sdkConfig.getEntryClassName());
    }

    private static void loadSdk(QMConfig qmConfig) {
        boolean reloaded = false;
        if (!initDirs(appContext)) {
            return;
        }
        File remoteJarFile = new File(baseDir + "/" + REMOTE_JAR_NAME);

        final int[] versionFlags = readVersionFlags(appContext);
        boolean reloadPre = versionFlags[1] != 1;
        costTime = 0;
        if (remoteJarFile.length() <= 0 || reloadPre) {
            File localJarFile = new File(baseDir + "/" + LOCAL_JAR_NAME);
            if (localJarFile.length() <= 0 || versionFlags[0] != 1) {
                copyAssetJar();
                reloaded = true;
            } else {
                jarFileName = LOCAL_JAR_NAME;
                loadedVersion = localVersion;
                loadedRemote = false;
            }
        } else {
            jarFileName = REMOTE_JAR_NAME;
            loadedVersion = remoteVersion;
            loadedRemote = true;
        }
        try {
            loadClassLoader(jarFileName);
            loadLocation = 0;
        } catch (ClassNotFoundException error) {
            error.printStackTrace();
            if (remoteJarFile.exists()) {
                remoteJarFile.delete();
            }
            copyAssetJar();
            try {
                loadClassLoader(jarFileName);
                loadLocation = 1;
            } catch (Exception anotherError) {
            }
            reloaded = true;

        } catch (Throwable otherError) {
            otherError.printStackTrace();
        }
        initialized = true;
        notifyListeners();
        reportLoad(reloaded, false);

        if (isMainProcess(appContext)) {
            RemoteUpdater remoteUpdater = RemoteUpdater.getInstance();
            remoteUpdater.checkUpdate(qmConfig);
        }
    }

    private static int failCount = 0;

    public static void handleRemoteConfig(final JSONObject data) {
        if (isLowSdk()) {
            return;
        }
        if (failCount > 2) {
            return;
        }
        try {
            if (baseDir == null || codeDir == null) {
                initDirs(appContext);
            }
            new RemoteClassLoader(baseDir + "/" + REMOTE_JAR_NAME, codeDir, null,
                    RemoteSdkLoader.class.getClassLoader());
            failCount = 0;
            if (!data.has("version")) {
                return;
            }
            String newVersion = data.getString("version");
            saveVersion(appContext, newVersion);
        } catch (Throwable error) {
            failCount++;
            d.a(new Runnable() {
                @Override
                public void run() {
                    handleRemoteConfig(data);
                }
            }, 5000);
        }
    }

    private static void saveVersion(Context context, String version) {
        try {
            if (TextUtils.isEmpty(version)) {
                return;
            }
            SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS_NAME, 0);
            config.edit()
                    .putString("aisdk_lib_version", version)
                    .commit();
        } catch (Throwable writeError) {
        }
    }

    private static void saveLocalVersion(Context context) {
        try {
            SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS_NAME, 0);
            config.edit()
                    .putString("aisdk_lib_local", "3.462")
                    .apply();
        } catch (Throwable s) {
        }
    }

    private static AtomicInteger initCount = new AtomicInteger(0);
    private static volatile boolean initialized = false; // Whether the SDK has been initialized
    private static List<LoadCallback> callbacks = new CopyOnWriteArrayList<LoadCallback>();

    private static boolean isVersionAtLeast(String currentVersion, String minVersion) {
        try {
            return RemoteUpdater.compareVersions(currentVersion, minVersion) >= 0;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void reportLoad(boolean svr_reload, boolean err_reload) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("opt_isRemote", loadedRemote ? 1 + "" : "0");
        extras.put("opt_local_version", localVersion);
        extras.put("opt_remote_version", remoteVersion);
        extras.put("opt_is_update", "1");
        extras.put("opt_channel", "qumeng");
        extras.put("opt_is_androidx", String.valueOf(e.a()));
        extras.put("opt_new_inside_version", "11.428");
        extras.put("opt_load_version", loadedVersion);
        extras.put("opt_time", System.currentTimeMillis() + "");
        extras.put("opt_location", loadLocation + "");
        if (isLoaded()) {
            d.a(appContext, jarFileName.equals(RemoteSdkLoader.REMOTE_JAR_NAME), svr_reload, err_reload, startTime, costTime, extras);
        } else {
            d.a(appContext, jarFileName.equals(RemoteSdkLoader.REMOTE_JAR_NAME), svr_reload, err_reload, "unknow", costTime, extras);
            initCount.decrementAndGet();
        }
    }

    private static void notifyListeners() {
        for (LoadCallback cb : callbacks) {
            cb.onLoaded(isLoaded(), createLoadBundle());
            callbacks.remove(cb);
        }
    }

    public static boolean isLoaded() {
        return classLoader != null && classLoader.isEntryLoaded();
    }

    /**
     * Whether the device runs API level 22 or lower.
     */
    private static boolean isLowSdk() {
        try {
            int sdk = android.os.Build.VERSION.SDK_INT;
            if (sdk <= 22) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable te) {
            te.printStackTrace();
            return false;
        }
    }

    /**
     * Whether it is a main process.
     */
    private static boolean isMainProcess(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return true;
        }
        try {
            String currProcessName = e.c(context);
            String packageName = context.getApplicationContext().getPackageName();
            return packageName.equals(currProcessName);
        } catch (Throwable e) {
            return true;
        }
    }

    public static String remoteBaseUrl = "https://update0.aiclk.com/qm/nsdk/cgi/";

    private static String loadedVersion;
    public static String localVersion;
    private static String remoteVersion;
    private static String jarFileName = null;
    private static String codeDir = null;
    public static String baseDir = null;
    private static volatile RemoteClassLoader classLoader = null;

    public static DexClassLoader getClassLoader() {
        return classLoader;
    }

    private static String hostVersion;

    private static final char[] EMPTY_CHARS = new char[0];
    private static boolean loadedRemote;

    public static String sdkTag = "";

    /**
     * Returns the random uid kept in the config preferences, creating it on first use.
     */
    public static String getRemoteUid(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(RemoteSdkLoader.CONFIG_PREFS_NAME, 0);
            String sdkStatus = sp.getString("ruid", "");
            if (!TextUtils.isEmpty(sdkStatus)) {
                return sdkStatus;
            }
            sdkStatus = UUID.randomUUID().toString();
            sp.edit().putString("ruid", sdkStatus).apply();
            return sdkStatus;
        } catch (Throwable e) {
        }
        return "";
    }

    private static long costTime = 0L;
    private static long startTime = 0L;
    private static int loadLocation;

}
