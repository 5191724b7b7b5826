/*
 * Keeps the crash-reporting config in sync with the server. The config JSON lives in
 * apminsight/configCrash/configFile under the app files dir, and per-module fetch times go in a
 * separate configInvalid map file. loadConfig applies the stored JSON, shouldUpdateConfig decides
 * from the timestamps whether a refresh is due, and checkAndUpdateConfig runs both steps in that
 * order and then ConfigRecovery.fetchConfig, either on the caller's thread or on
 * BackgroundExecutor. recordModuleTimestamp and saveConfig write state back. moduleTimestamps is
 * static, shared by all these calls and loaded lazily from disk.
 */
package com.ralnevan.insight.config;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralnevan.insight.AppInfo;
import com.ralnevan.insight.MonitorCrash;
import com.ralnevan.insight.entity.ExceptionModuleConfig;
import com.ralnevan.insight.files.DebugLog;
import com.ralnevan.insight.files.FileIoUtils;
import com.ralnevan.insight.files.FilePaths;
import com.ralnevan.insight.runtime.BackgroundExecutor;
import com.ralnevan.insight.runtime.ConfigApplier;
import com.ralnevan.insight.runtime.ModuleSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CrashConfigManager {
    private static String tag = "npth";
    /**
     * True only once the stored file has been parsed and applied; loadStarted turns true on the
     * first attempt even when no file exists.
     */
    private static volatile boolean configLoaded;
    private static volatile boolean loadStarted;
    private static Map<String, String> moduleTimestamps;

    public static void clearModuleTimestamps() {
        if (moduleTimestamps != null) {
            moduleTimestamps.clear();
        }
    }

    /**
     * Stores the current time in milliseconds as a decimal string, which shouldUpdateConfig later
     * parses with Long.decode.
     */
    public static void recordModuleTimestamp(String name) {
        if (moduleTimestamps == null) {
            moduleTimestamps = new HashMap<>();
        }
        moduleTimestamps.put(name, String.valueOf(System.currentTimeMillis()));
        MonitorCrash.reInitAppLog(name);
    }

    public static void saveConfig(boolean ignored, JSONArray json) {

        // Both writes swallow failures. The timestamps file is not written when the config write
        // fails.
        try {
            FileIoUtils.writeJsonArray(new File(FilePaths.getFilesDirPath(AppInfo.getContext()), "apminsight/configCrash/configFile"), json, false);
        } catch (IOException ignore) {
            return;
        }
        try {
            FileIoUtils.writeMap(getInvalidConfigFile(), moduleTimestamps);
        } catch (Throwable ignore) {
        }
    }

    static boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Returns true when the stored module timestamps are missing, incomplete
     * or older than the update interval of a tracked module.
     */
    static boolean shouldUpdateConfig(boolean ignored) {
        File file = getInvalidConfigFile();
        try {
            // The file is read only when no map is in memory; after that the in-memory map is used
            // as is.
            moduleTimestamps = moduleTimestamps == null ? FileIoUtils.readMap(file) : moduleTimestamps;
            // A missing or unreadable map leaves an empty one in memory and asks for an update.
            if (moduleTimestamps == null) {
                moduleTimestamps = new HashMap<>();
                return true;
            } else if (moduleTimestamps.size() < ExceptionModuleConfig.getModuleCount()) {
                return true;
            } else {
                // Covers a map of the right size whose keys differ from the module list.
                for (String exceptionModule : ExceptionModuleConfig.getModules()) {
                    if (!moduleTimestamps.containsKey(exceptionModule)) {
                        return true;
                    }
                }

            }
            boolean rs = false;
            long currTime = System.currentTimeMillis();
            for (Map.Entry<String, String> entry : moduleTimestamps.entrySet()) {
                try {
                    // A malformed stored value throws here; it is logged and only that entry is
                    // skipped.
                    long mi = Long.decode(entry.getValue());
                    // Entries for modules that are not tracked never trigger an update.
                    if (!ModuleSettings.isModuleTracked(entry.getKey())) {

                    } else if (currTime - mi > ModuleSettings.getUpdateInterval(entry.getKey())) {
                        rs = true;
                    }
                } catch (Throwable e) {
                    DebugLog.error(e);
                }
            }
            DebugLog.debug(rs ? "config should be updated" : "config should not be updated");
            return rs;
        } catch (Throwable e) {
            Log.e(tag, "err", e);
            return true;
        }
    }

    public static void loadConfig() {
        // A successful load makes later calls no-ops; if the file was absent or failed to parse,
        // the next call tries again.
        if (configLoaded) {
            return;
        }
        loadStarted = true;
        File external = new File(FilePaths.getFilesDirPath(AppInfo.getContext()), "apminsight/configCrash/configFile");

        if (external.exists()) {
            try {
                ConfigApplier.apply(new JSONArray(FileIoUtils.readText(external)), false);
                configLoaded = true;
            } catch (Throwable e) {
                // On a parse failure ConfigApplier receives null, and configLoaded stays false.
                ConfigApplier.apply(null, false);
            }
        }
    }

    public static boolean isLoading() {
        return loadStarted;
    }

    public static void checkAndUpdateConfig() {
        loadConfig();
        if (shouldUpdateConfig(false)) {
            ConfigRecovery.fetchConfig();
        }
    }

    /**
     * Same steps as checkAndUpdateConfig, queued on BackgroundExecutor instead of the caller's
     * thread.
     */
    public static void checkAndUpdateConfigAsync() {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadConfig();
                if (shouldUpdateConfig(false)) {
                    ConfigRecovery.fetchConfig();
                }
            }
        });
    }

    @NonNull
    private static File getInvalidConfigFile() {
        // Built once and cached, so its path is fixed by the first files-dir lookup.
        if (invalidConfigFile == null) {
            invalidConfigFile = new File(FilePaths.getFilesDirPath(AppInfo.getContext()), "apminsight/configCrash/configInvalid");
        }
        return invalidConfigFile;
    }

    private static String exceptionModulesKey = "exception_modules";
    private static File invalidConfigFile;
}
