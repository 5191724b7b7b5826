/*
 * Loads SDK code from a jar in the app's private "qm" directory through a DexClassLoader subclass.
 * It prefers a downloaded remote jar, then a previously copied local jar, then a fresh copy from
 * the app's assets. init runs loadSdk once: it resolves paths, checks stored versions against
 * 3.462, loads the chosen jar, flushes waiting callbacks and reports the outcome. onConfigReceived
 * later test-loads a newly downloaded remote jar and, on success, records its version so the next
 * start can pick that jar. All state is static and shared by these steps.
 */
package fendevia.sdkloader;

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
import fendevia.loader.RemoteUpdater;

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

public class SdkLoader {
    public static final String TRACE_LOG_URL_DEBUG = "https://tracelog-debug.aiclk.com";
    public static final String CONFIG_PREF_NAME = "qumeng_loadremote_config";
    /**
     * Fixed once in the static block: when the release string contains "12", both names carry no
     * .jar suffix.
     */
    public static final String LOCAL_JAR_NAME;
    public static final String REMOTE_JAR_NAME;
    public static String updateBaseUrl = "https://update0.aiclk.com/qm/nsdk/cgi/";
    public static String localVersion;
    public static String statusMessage = "";
    public static String qmDir = null;

    private static final char[] EMPTY_CHARS = new char[0];

    /**
     * Counts init calls, and only the call that finds zero starts loading. reportLoad decrements
     * it after a failed load, so a later init can try again.
     */
    private static final AtomicInteger initCount = new AtomicInteger(0);
    private static String loadedJarName = null;
    private static String loadVersion;
    private static boolean loadRemote;
    private static int loadLocation;
    private static String remoteVersion;
    private static String configVersionName;
    private static String codeCacheDir = null;

    /**
     * Volatile so that threads calling isLoaded or getClassLoader see the loader set during
     * loadSdk. It stays null until a jar has been opened.
     */
    private static volatile DataSource classLoader = null;
    private static volatile boolean loaded = false;
    private static Context appContext;
    private static SdkProvider sdkProvider;

    private static long loadCost = 0;
    private static long startTime = 0;

    /**
     * Holds listeners waiting for the load result. The copy-on-write list lets notifyCallbacks
     * remove entries while it iterates a snapshot.
     */
    private static List<TimeCheckService> pendingCallbacks = new CopyOnWriteArrayList<>();
    private static int retryCount = 0;

    static {
        boolean isAndroid12 = Build.VERSION.RELEASE.contains("12") ? true : false;
        // 如果是Android 12, 那么jar名称不用拼接“.jar”, 如果不是，则拼接“.jar”
        LOCAL_JAR_NAME = isAndroid12 ? "_qumeng_localjar" : "_qumeng_local.jar";
        REMOTE_JAR_NAME = isAndroid12 ? "_qumeng_remotejar" : "_qumeng_remote.jar";
    }

    /**
     * The version name and provider are overwritten on every call, including repeated calls that
     * return false. Only the call that started loading returns true.
     */
    public static boolean init(QMConfig config, @NonNull SdkProvider provider) {
        configVersionName = config.getVersionName();
        sdkProvider = provider;
        if (initCount.getAndIncrement() > 0) {
            return false;
        }
        appContext = config.getContext();
        d.a(appContext);
        startTime = System.currentTimeMillis();
        loadSdk(config);
        return true;
    }

    /**
     * Pairs the version that loadSdk chose with the version the provider reports, for the load
     * callbacks.
     */
    private static Bundle buildInfoBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("expectedSdkVersion", loadVersion);
        bundle.putString("sdkVersion", sdkProvider.getSdkVersion());
        return bundle;
    }

    private static String getLocalVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SdkLoader.CONFIG_PREF_NAME, 0);
        return preferences.getString("aisdk_lib_local", "0");
    }

    /**
     * 设置日志打印等级
     */
    public static void setLogLevel(Context context, int level) {
        // Falls back to the context saved by init when none is given; with neither, nothing
        // happens.
        if (context != null) {
            d.b(context, level);
        } else if (appContext != null) {
            d.b(appContext, level);
        }
    }

    private static void saveVersion(Context context, String version) {
        try {
            // Empty versions are not saved, and any failure is ignored, leaving the previous
            // stored version.
            if (!TextUtils.isEmpty(version)) {
                SharedPreferences preferences = context.getSharedPreferences(SdkLoader.CONFIG_PREF_NAME, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("aisdk_lib_version", version).commit();
            }
        } catch (Throwable throwable) {
        }
    }

    private static void loadJar(String jarName) throws ClassNotFoundException {
        // Reset first so isLoaded reports false, rather than reaching an older loader, if the
        // constructor throws.
        classLoader = null;
        classLoader =
                new DataSource(qmDir + "/" + jarName, codeCacheDir, null, SdkLoader.class.getClassLoader());
        classLoader.configure(sdkProvider.getLoaderConfig());
    }

    private static void loadSdk(QMConfig config) {
        // Returns early without marking anything loaded when the directories cannot be resolved.
        if (!initPaths(appContext)) {
            return;
        }
        File jarFile = new File(qmDir + "/" + REMOTE_JAR_NAME);
        int[] version = readVersions(appContext);
        boolean fromAssets = false;//标识是否从 assets 中拷贝本地 jar
        loadCost = 0;

        // version[1] and version[0] are 1 when the stored remote or local version is at least
        // 3.462. A missing or empty file fails length() > 0 and falls through to the next choice.
        if (jarFile.length() > 0 && version[1] == 1) {
            loadedJarName = REMOTE_JAR_NAME;
            loadVersion = remoteVersion;
            loadRemote = true;
        } else {
            File localJarFile = new File(qmDir + "/" + LOCAL_JAR_NAME);
            if (localJarFile.length() > 0 && version[0] == 1) {
                loadedJarName = LOCAL_JAR_NAME;
                loadVersion = localVersion;
                loadRemote = false;
            } else {
                // When neither jar is usable, copyLocalJar extracts the bundled jar and sets the
                // name and version to load.
                copyLocalJar();
                fromAssets = true;
            }
        }

        try {
            loadJar(loadedJarName);
            loadLocation = 0;
        } catch (ClassNotFoundException e0) {
            // When a class is missing from the chosen jar, the remote jar is deleted and the
            // bundled one is re-extracted and loaded once more, recording location 1. A second
            // failure is swallowed.
            e0.printStackTrace();
            // 远端 jar 加载失败则删除并改用本地 jar
            if (jarFile.exists()) {
                jarFile.delete();
            }
            copyLocalJar();
            try {
                loadJar(loadedJarName);
                loadLocation = 1;
            } catch (Exception e) {
            }
            fromAssets = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set even when loading failed; isLoaded is what tells callers whether classes are
        // actually available.
        loaded = true;
        notifyCallbacks();
        reportLoad(fromAssets, false);

        // Only the process whose name equals the package name starts ConfigManager. An absent
        // context or a failed lookup counts as the main process.
        if (isMainProcess(appContext)) {
            ConfigManager.getInstance().init(config);
        }
    }

    /**
     * Validates a downloaded remote jar by constructing a loader for it. Only when that succeeds
     * is the version from jsonObject saved, which lets readVersions flag the remote jar at the
     * next start.
     */
    public static void onConfigReceived(JSONObject jsonObject) {
        if (isLegacyDevice()) {
            // API 22 及以下不执行中心控制
            return;
        }
        // retryCount rises by one per failure and resets on success. After failures at counts 0, 1
        // and 2, the next call returns here.
        if (retryCount > 2) {
            return;
        }
        try {
            // 保证dir和filesDir已经赋值
            if (qmDir == null || codeCacheDir == null) {
                // Needed when this runs before loadSdk has resolved the directories.
                initPaths(appContext);
            }
            // 试图加载 最新下载下来的jar
            new DataSource(qmDir + "/" + REMOTE_JAR_NAME, codeCacheDir, null, SdkLoader.class.getClassLoader());
            // 加载成功后 重置retryCount
            retryCount = 0;
            // 保存 版本号
            if (jsonObject.has("version")) {
                String version = jsonObject.getString("version");
                saveVersion(appContext, version);
            }
        } catch (final Throwable e) {
            // 加载失败 5 秒后重试
            retryCount += 1;
            d.a(new Runnable() {
                @Override
                public void run() {
                    onConfigReceived(jsonObject);
                }
            }, 5000);
        }
    }

    /**
     * Collects load details as string pairs and passes them on. Whether the jar name equals the
     * remote name is passed alongside them.
     */
    private static void reportLoad(boolean fromAssets, boolean isRetry) { //加载统计
        Map<String, String> conf = new HashMap<>();
        // 本地是否加载服务器下发的 jar
        conf.put("opt_isRemote", "" + (loadRemote ? 1 : 0));
        // 本地jar版本
        conf.put("opt_local_version", localVersion);
        // 远端jar版本
        conf.put("opt_remote_version", remoteVersion);
        conf.put("opt_is_update", "1");
        conf.put("opt_channel", "qumeng");
        // 是否为androidx的SDK
        conf.put("opt_is_androidx", String.valueOf(e.a()));
        conf.put("opt_new_inside_version", "11.428");
        conf.put("opt_load_version", loadVersion);
        conf.put("opt_time", "" + System.currentTimeMillis());
        conf.put("opt_location", String.valueOf(loadLocation));

        // A failed load sends "unknow" in place of the start time and releases the init gate.
        if (isLoaded()) {
            d.a(appContext, loadedJarName.equals(REMOTE_JAR_NAME),
                    fromAssets, isRetry, startTime, loadCost, conf);
        } else {
            d.a(appContext, loadedJarName.equals(REMOTE_JAR_NAME),
                    fromAssets, isRetry, "unknow", loadCost, conf);
            initCount.decrementAndGet();
        }
    }

    /**
     * Any comparison failure, such as a malformed version string, counts as older.
     */
    private static boolean isVersionAtLeast(String version, String requiredVersion) {
        try {
            return RemoteUpdater.compareVersions(version, requiredVersion) >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static DexClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * 获取本地保存的 ruid，没有则随机生成并保存
     *
     * @param context 上下文
     * @return Ruid
     */
    public static String getOrCreateRuid(Context context) {
        // The id is generated once and saved asynchronously with apply. Any failure returns an
        // empty string without saving.
        try {
            SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE);
            String ruid = preferences.getString("ruid", "");
            if (TextUtils.isEmpty(ruid)) {
                ruid = UUID.randomUUID().toString();
                preferences.edit().putString("ruid", ruid).apply();
            }
            return ruid;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Reads both stored versions into the static fields and returns the flags {local, remote}. The
     * "1.0" defaults give {0, 0}, so a first start extracts the bundled jar.
     */
    private static int[] readVersions(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE);
            localVersion = preferences.getString("aisdk_lib_local", "1.0");
            remoteVersion = preferences.getString("aisdk_lib_version", "1.0");
            return new int[]{
                    isVersionAtLeast(localVersion, "3.462") ? 1 : 0,
                    isVersionAtLeast(remoteVersion, "3.462") ? 1 : 0
            };
        } catch (Throwable th) {
            d.a(context, th.getMessage());
            // On error both jars count as unusable, which also leads to the asset copy.
            return new int[]{0, 0};
        }
    }

    public static boolean isLoaded() {
        // Requires both a constructed loader and that loader's own readiness check.
        return classLoader != null && classLoader.isReady();
    }

    private static boolean isLegacyDevice() {
        boolean legacy = false;
        try {
            // API 22 and below count as legacy, and onConfigReceived does nothing on them.
            if (Build.VERSION.SDK_INT <= 22) {
                legacy = true;
            }
            return legacy;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    private static boolean isMainProcess(Context context) {
        if (context == null) {
            return true;
        }
        if (context.getApplicationContext() == null) {
            return true;
        }
        try {
            return context.getApplicationContext().getPackageName().equals(e.c(context));
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean initPaths(Context context) {
        try {
            // Resolved only once; later calls keep the first directories, even when given another
            // context.
            if (qmDir == null) {
                qmDir = context.getDir("qm", 0).getAbsolutePath();
                // getCodeCacheDir exists only from API 21, so older releases use the files
                // directory as the code cache.
                if (Build.VERSION.SDK_INT >= 21) {
                    codeCacheDir = context.getCodeCacheDir().getAbsolutePath();
                } else {
                    codeCacheDir = context.getFilesDir().getAbsolutePath();
                }
            }
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces any existing local jar with the bundled asset named by the provider and makes it
     * read-only. It then records 3.462 as both the load version and the stored local version, so
     * readVersions flags the local jar as usable at the next start.
     */
    private static void copyLocalJar() {
        try {
            File localJar = new File(qmDir + "/" + LOCAL_JAR_NAME);
            try {
                if (localJar.exists()) {
                    localJar.delete();
                }
            } catch (Throwable ignored) {
            }
            try (InputStream input = appContext.getAssets().open(sdkProvider.getAssetJarName());
                 FileOutputStream out = new FileOutputStream(localJar)) {
                e.b(input, out);
            }
            localJar.setReadOnly();
            loadedJarName = LOCAL_JAR_NAME;
            loadVersion = "3.462";
            loadRemote = false;
            saveLocalVersion(appContext);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        // Repeated after the try so loadJar still targets the local name and version even when the
        // copy threw.
        loadedJarName = LOCAL_JAR_NAME;
        loadVersion = "3.462";
    }

    private static void notifyCallbacks() {
        for (TimeCheckService service : pendingCallbacks) {
            service.onLoaded(isLoaded(), buildInfoBundle());
            // Each listener is called once and then removed, so a later flush does not notify it
            // again.
            pendingCallbacks.remove(service);
        }
    }

    private static void saveLocalVersion(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SdkLoader.CONFIG_PREF_NAME, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("aisdk_lib_local", "3.462").apply();
        } catch (Throwable throwable) {
        }
    }
}
