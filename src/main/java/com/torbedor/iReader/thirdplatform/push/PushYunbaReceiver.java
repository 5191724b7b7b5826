/*
 * A broadcast receiver whose onReceive ignores every intent, plus a static helper that finds the
 * current process's name by matching its pid against the running app processes.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * 云巴广播接收器
 */
public class PushYunbaReceiver extends BroadcastReceiver {

    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Returns null when the process list is unavailable or, below, when no entry has this pid.
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    private boolean matchesProcess(String processName) {
        // Returns false for any name.
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
