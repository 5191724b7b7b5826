package com.ss.union.game.sdk.core.base.personalProtection;

public interface LGPersonalWindowCallback {
    void onShow();

    void onClose();
}
