/*
 * Adds a hidden API exemption for QueuedWork. Below API 28 it simply returns true; otherwise it
 * returns whether the exemption call succeeded.
 */
package com.android.internal.util;

import android.content.Context;
import android.os.Build;

import fendevia.hiddenapi.ApiExemptions;

class DefaultHiddenApiExempter implements HiddenApiExempter {
    @Override
    public boolean exempt(Context context) {
        // Hidden API restrictions only apply from API 28 on
        if (Build.VERSION.SDK_INT < 28) {
            return true;
        }
        return ApiExemptions.addExemption("Landroid/app/QueuedWork;");
    }
}
