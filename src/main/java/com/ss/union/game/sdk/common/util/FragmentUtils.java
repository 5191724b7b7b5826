package com.ss.union.game.sdk.common.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.dialog.MainDialog;

/**
 * Window settings of the SDK's dialogs: keyboard and status bar.
 */
public class FragmentUtils {

    private static Window window(DialogFragment fragment) {
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        return dialog == null ? null : dialog.getWindow();
    }

    public static void adjustKeyboard(DialogFragment fragment) {
        Window window = window(fragment);
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static int getStatusBarHeight() {
        int id = ContextHolder.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ContextHolder.getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    public static void enableStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void disableStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setStatusBarColor(MainDialog dialog, String color) {
        Window window = window(dialog);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setStatusBarDarkMode(MainDialog dialog, boolean dark) {
        Window window = window(dialog);
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
