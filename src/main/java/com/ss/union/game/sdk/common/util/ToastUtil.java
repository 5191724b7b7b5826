package com.ss.union.game.sdk.common.util;

import android.widget.Toast;

/**
 * Short toasts on the main thread. ToastHelper, ToastManager and MessageNotifier are the same.
 */
public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void show(final String msg) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(String msg) {
        show(msg);
    }
}
