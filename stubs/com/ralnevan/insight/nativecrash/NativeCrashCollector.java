// Stand-in for the crash SDK's native crash collector (not available here). Its signal handler is
// native code that is not part of this program: it leaves one dump file per native crash in the
// dump folder, and the next start reports them.
package com.ralnevan.insight.nativecrash;

import android.content.Context;

import java.io.File;

public class NativeCrashCollector {
    /** The collector's id (the in-process Java collector is 0). */
    public static int OooO00o() {
        return 1;
    }

    public static File getDumpDir(Context context) {
        return new File(context.getFilesDir(), "apminsight/nativecrash");
    }
}
