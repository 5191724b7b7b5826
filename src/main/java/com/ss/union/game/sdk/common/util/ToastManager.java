package com.ss.union.game.sdk.common.util;

/**
 * Another name for ToastUtil.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(msg);
    }
}
