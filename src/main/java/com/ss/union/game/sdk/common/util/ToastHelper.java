package com.ss.union.game.sdk.common.util;

/**
 * Another name for ToastUtil.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(String msg) {
        ToastUtil.getInstance().show(msg);
    }
}
