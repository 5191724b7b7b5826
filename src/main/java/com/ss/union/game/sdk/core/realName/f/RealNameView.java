package com.ss.union.game.sdk.core.realName.f;

import com.ss.union.game.sdk.core.realName.presenter.RealNameContract;

/**
 * Another name for RealNameContract.
 */
public interface RealNameView {
    interface AuthCallback extends RealNameContract.RealNameView {
    }
}
