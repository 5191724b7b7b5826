package com.ss.union.game.sdk.core.base.crash;

import com.ss.union.game.sdk.core.apm.ApmManager;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

/**
 * Wraps the game's init callback so that an exception thrown by the game's code is reported to
 * APM instead of breaking the SDK's flow. A null callback stays null.
 */
public class CallbackWrapper {
    public LGSdkInitCallback wrap(final LGSdkInitCallback callback) {
        if (callback == null) {
            return null;
        }
        return new LGSdkInitCallback() {
            @Override
            public void onInitSuccess(String uid, String openId, String token, String extra) {
                try {
                    callback.onInitSuccess(uid, openId, token, extra);
                } catch (RuntimeException e) {
                    ApmManager.reportAppCatchException("onInitSuccess", e);
                }
            }

            @Override
            public void onInitFailed(int code, String message) {
                try {
                    callback.onInitFailed(code, message);
                } catch (RuntimeException e) {
                    ApmManager.reportAppCatchException("onInitFailed", e);
                }
            }
        };
    }
}
