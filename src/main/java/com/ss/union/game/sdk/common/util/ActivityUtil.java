package com.ss.union.game.sdk.common.util;

import android.app.Activity;

public class ActivityUtil {
    public static Activity getTopActivity() {
        return ActivityTracker.getCurrentActivity();
    }
}
