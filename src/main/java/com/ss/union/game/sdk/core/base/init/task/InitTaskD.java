package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.apm.ApmManager;

/**
 * Tags crash reports with the signed-in player.
 */
public class InitTaskD extends TaskFlow.Task {
    @Override
    protected void run(TaskFlow flow) {
        String openId = flow.get(InitTaskB.KEY_OPEN_ID);
        ApmManager.addApmTag("open_id", openId == null ? "" : openId);
        flow.next();
    }
}
