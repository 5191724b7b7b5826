/*
 * Builds the File paths for the crash monitor's on-disk layout, all under an apminsight folder
 * inside the app files directory. getFilesDirPath resolves that directory once and caches it, and
 * nearly every other method composes its path from it. Per-crash extras such as meminfo, logcat
 * and thread dumps go in CrashCommonLog/<crashId>; the File overloads take the crash id from a
 * crash dir's last path segment, and the String overloads take it directly. The native crash dir
 * and the current session's common log dir are also cached in statics after their first call.
 */
package com.ralnevan.insight.files;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralnevan.insight.AppInfo;

import java.io.File;

public class FilePaths {
    /**
     * Set once by getFilesDirPath and reused afterwards; the Context passed to later calls is then
     * ignored.
     */
    private static String cachedFilesDir;

    private static File nativeCrashDir;
    private static File commonCrashDir;
    private static File javaCrashDir;




    public static File customFileDir(@NonNull Context context) {
        return new File(getFilesDirPath(context), "apminsight/CustomFile");
    }

    public static File customFile(@NonNull Context context, String name) {
        // Built by string concatenation, so a name that contains slashes resolves to a deeper
        // subpath.
        return new File(getFilesDirPath(context) + "/apminsight/CustomFile/" + name);
    }

    public static File flogFile(File dir) {
        return new File(dir, "flog.txt");
    }

    public static File alogCrashDir(@NonNull Context context) {
        return new File(getFilesDirPath(context), "apminsight/alogCrash");
    }

    public static File memInfoFile(File dir) {
        // Uses only the crash dir's name, so a dir ".../CrashLogNative/abc" maps to
        // CrashCommonLog/abc/meminfo.txt.
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "meminfo.txt");
    }

    public static File logcatFile(File dir) {
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "logcat.txt");
    }

    public static File routinesFile(File dir) {
        // routinesFileFor uses the same file name, so the two must change together.
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "rountines.txt");
    }

    public static File fdsFile(File dir) {
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "fds.txt");
    }

    public static File threadsFile(File dir) {
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "threads.txt");
    }

    public static File pthreadsFile(File dir) {
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "pthreads.txt");
    }

    public static File leakThreadsFile(File dir) {
        // Shares its file name with leakThreadsFileFor; keep the two identical.
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "leakd_threads.txt");
    }

    /**
     * Takes the crash id directly; for the same crash it equals dir.getName() in leakThreadsFile.
     */
    public static File leakThreadsFileFor(String crashId) {
        return new File(commonCrashLogFile(AppInfo.getContext(), crashId), "leakd_threads.txt");
    }

    public static File routinesFileFor(String ignorableOne) {
        return new File(commonCrashLogFile(AppInfo.getContext(), ignorableOne), "rountines.txt");
    }

    public static File tombstoneFile(File dir) {
        return new File(dir, "tombstone.txt");
    }

    public static File mapsFile(File dir) {
        return new File(commonCrashLogFile(AppInfo.getContext(), dir.getName()), "maps.txt");
    }

    public static File memInfoFileFor(String ignorableOne) {
        return new File(commonCrashLogFile(AppInfo.getContext(), ignorableOne), "meminfo.txt");
    }

    public static File threadsFileFor(String ignorableAgainExtra) {
        return new File(commonCrashLogFile(AppInfo.getContext(), ignorableAgainExtra), "threads.txt");
    }

    public static File pthreadsFileFor(String ignorableOneMore) {
        return new File(commonCrashLogFile(AppInfo.getContext(), ignorableOneMore), "pthreads.txt");
    }

    public static File fdsFileFor(String s) {
        return new File(commonCrashLogFile(AppInfo.getContext(), s), "fds.txt");
    }

    public static File javaStackFile(File dir) {
        return new File(dir, "javastack.txt");
    }

    public static String alogName() {
        // The suffix from AppInfo is inserted between "alog_" and ".npth".
        return String.format("alog_%s.npth", AppInfo.getLogNameSuffix());
    }

    public static String anrLogName() {
        return "anr_" + AppInfo.getLogNameSuffix();
    }

    public static String ensureLogName() {
        return String.format("ensure_%s", AppInfo.getLogNameSuffix());
    }

    public static String dartLogName(String errorName) {
        return "dart_" + errorName;
    }

    public static File fileWithSuffix(File parentDir, String suffix) {
        // Example: parentDir "x/abc" with suffix ".txt" gives x/abc/abc.txt, inside the dir
        // itself.
        String fileName = parentDir.getName() + suffix;
        return new File(parentDir, fileName);
    }

    public static File getDefaultNativeCrashDir() {
        // If nothing is cached yet, this resolves with the global context, and that call caches
        // the result.
        return nativeCrashDir == null ? getNativeCrashDir(AppInfo.getContext()) : nativeCrashDir;
    }

    public static File getNativeCrashDir(@NonNull Context context) {
        if(nativeCrashDir == null) {
            // A null context, despite the annotation, falls back to AppInfo's context.
            if (context == null) {
                context = AppInfo.getContext();
            }
            nativeCrashDir = new File(getFilesDirPath(context), "apminsight/CrashLogNative");
        }

        return nativeCrashDir;
    }

    public static File callbackJsonFile(File dir) {
        return new File(dir, "callback.json");
    }

    public static File uploadJsonFile(File dir) {
        return new File(dir, "upload.json");
    }

    public static File headerFile(File dir) {
        return new File(dir, "header.bin");
    }

    public static File currentTimesFile(Context context) {
        // Same folder as issueCrashTimesDir, with the file name appended.
        return new File(getFilesDirPath(context) + "/apminsight/issueCrashTimes/current.times");
    }

    public static File simpleCrashDir(@NonNull Context context) {
        return new File(getFilesDirPath(context), "apminsight/CrashLogSimple");
    }

    public static File runtimeContextDir(@NonNull Context context) {
        return new File(getFilesDirPath(context), "apminsight/RuntimeContext");
    }

    public static File issueCrashTimesDir(Context context) {
        return new File(getFilesDirPath(context), "apminsight/issueCrashTimes");
    }

    public static String getFilesDirPath(@NonNull Context context) {
        // isEmpty covers both null and "", so the lookup runs only until a value is stored; the
        // "/sdcard/" fallback is cached as well, so a failed lookup is not retried.
        if (TextUtils.isEmpty(cachedFilesDir)) {
            try {
                cachedFilesDir = context.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
                cachedFilesDir = "/sdcard/";
                e.printStackTrace();
            }
        }
        return cachedFilesDir;
    }

    public static File abortMsgFile(File dir) {
        return new File(dir, "abortmsg.txt");
    }

    public static File getJavaCrashDir(@NonNull Context context) {
        return new File(getFilesDirPath(context), "apminsight/CrashLogJava");
    }

    public static File commonCrashLogFile(@NonNull Context context, String crashId) {
        // Parent dir of every per-crash file returned by the meminfo, logcat, threads and similar
        // methods.
        return new File(getFilesDirPath(context) + "/apminsight/CrashCommonLog/" + crashId);
    }

    public static File currentCustomFile(@NonNull Context context) {
        // Resolved fresh on each call, unlike commonLogFile, which caches its first result.
        return new File(getFilesDirPath(context) + "/apminsight/CustomFile/" + AppInfo.getSessionDirName());
    }

    public static File commonLogFile(@NonNull Context context) {
        // Cached on the first call, so a later change in AppInfo.getSessionDirName is not
        // reflected here.
        if (commonCrashDir == null) {
            commonCrashDir = new File(getFilesDirPath(context) + "/apminsight/CrashCommonLog/" + AppInfo.getSessionDirName());
        }
        return commonCrashDir;
    }

    public static File crashCommonLogDir(Context context) {
        // Parent of all the per-crash dirs built by commonCrashLogFile.
        return new File(getFilesDirPath(context), "apminsight/CrashCommonLog");
    }
}
