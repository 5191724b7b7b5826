package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtils {
    /**
     * Shows a spinner over the current activity; null when none is in front.
     */
    public static ProgressDialog create() {
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
