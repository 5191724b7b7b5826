package com.ss.union.game.sdk.common.mvp;

/**
 * Holds the attached view; null after detach.
 */
public class BasePresenter<V extends BaseView> implements IPresenter<V> {
    protected V mView;

    @Override
    public void attach(V view) {
        mView = view;
    }

    @Override
    public void detach() {
        mView = null;
    }

    protected boolean isAttached() {
        return mView != null;
    }
}
