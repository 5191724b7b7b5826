package com.ss.union.game.sdk.core.init.callback;

public interface LGSdkInitCallback {
    void onInitSuccess(String uid, String openId, String token, String extra);

    void onInitFailed(int code, String message);
}
