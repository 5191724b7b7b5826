package com.ss.union.game.sdk.core.realName.callback;

public interface LGRealNameCallback {
    void onSuccess();

    void onFail(int code, String message);
}
