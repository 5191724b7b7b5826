package com.ss.union.game.sdk.common.util;

/**
 * Another name for ToastUtil.
 */
public class MessageNotifier {
    private static final MessageNotifier INSTANCE = new MessageNotifier();

    public static MessageNotifier getInstance() {
        return INSTANCE;
    }

    public void showMessage(String msg) {
        ToastUtil.getInstance().show(msg);
    }
}
