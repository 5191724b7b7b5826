package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.realName.RealNameManager;

/**
 * Tells analytics who plays: the open id and user id from the sign-in, and the device's adult
 * state.
 */
public class InitTaskC extends TaskFlow.Task {
    @Override
    protected void run(TaskFlow flow) {
        String openId = flow.get(InitTaskB.KEY_OPEN_ID);
        String uid = flow.get(InitTaskB.KEY_UID);
        AppLogManager.getInstance().updateUserInfo(openId, uid, RealNameManager.getInstance().isAdult(), AppIdManager.lgAppID());
        flow.next();
    }
}
