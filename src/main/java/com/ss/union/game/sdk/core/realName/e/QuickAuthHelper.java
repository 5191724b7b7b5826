package com.ss.union.game.sdk.core.realName.e;

import com.ss.union.game.sdk.common.util.AppInstallUtils;
import com.ss.union.game.sdk.core.browser.JSInterface;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

/**
 * Quick verification through the game platform's app. The platform's sign-in service is not part
 * of this program: a started quick verification answers cancelled.
 */
public class QuickAuthHelper {
    public static final int CODE_CANCELLED = -1005;

    public static boolean isAvailable() {
        return AppInstallUtils.isAppInstalled(JSInterface.JsConstants.GAME_UNION_PACKAGE);
    }

    public static void startQuickAuth(LGRealNameCallback callback) {
        if (callback != null) {
            callback.onFail(CODE_CANCELLED, "快速认证已取消");
        }
    }
}
