package com.ss.union.game.sdk.core.realName.presenter;

import com.ss.union.game.sdk.common.mvp.BaseView;

public interface RealNameContract {
    interface RealNameView extends BaseView {
        void onAuthResult(boolean isAdult, boolean whiteList);

        void onAuthFail(int code, String message);
    }
}
