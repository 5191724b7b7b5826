package com.ss.union.game.sdk.core.realName.f;

/**
 * Another name for the real-name presenter.
 */
public class RealNamePresenter extends com.ss.union.game.sdk.core.realName.presenter.RealNamePresenter {
}
