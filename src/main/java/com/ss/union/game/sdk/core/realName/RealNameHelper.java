package com.ss.union.game.sdk.core.realName;

import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.fragment.RealNameInputFragment;

/**
 * Opens the real-name entry page for a type (100 the game's request, 108 from the choice page,
 * 109 before a payment).
 */
public class RealNameHelper {
    public static void startRealName(int type, LGRealNameCallback callback) {
        new OperationBuilder(RealNameInputFragment.newInstance(type, callback)).adjustResize().show();
    }
}
