/*
 * Stand-in for the permission SDK's checker (the real SDK is not available): granted is the
 * system's answer; "don't ask again" is a denied permission the system gives no rationale for.
 */
package com.bytedance.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionMaster {
    public static PermissionMaster createDynamicPermissionMaster() {
        return new PermissionMaster();
    }

    public boolean isGranted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isSelectedNoPrompt(Activity activity, String permission) {
        return !isGranted(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission);
    }
}
