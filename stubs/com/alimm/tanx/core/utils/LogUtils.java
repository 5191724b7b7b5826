// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
