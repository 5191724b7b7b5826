package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Looper;

public class ThreadUtil {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
