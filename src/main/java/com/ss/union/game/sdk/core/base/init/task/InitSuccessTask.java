package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;

/**
 * Marks the start of an init run; onInitSuccess finishes the setup that waits for a successful
 * init (network and event parameters).
 */
public class InitSuccessTask extends TaskFlow.Task {
    public static final String KEY_START_TIME = "init_start_time";

    public static void onInitSuccess() {
        GameSdkCoreInit.delayInit(ContextHolder.getContext());
    }

    @Override
    protected void run(TaskFlow flow) {
        flow.put(KEY_START_TIME, System.currentTimeMillis());
        flow.next();
    }
}
