package com.ss.union.game.sdk.core.base.init.task;

import android.app.Application;
import android.content.Context;

import com.ss.union.game.sdk.common.util.ActivityTracker;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;

/**
 * Sets the SDK's context and starts following the host's activities. Runs early from the
 * ContentProvider and again at the start of the init.
 */
public class InitContextTask extends TaskFlow.Task {
    private final Context context;
    private final boolean early;

    public InitContextTask(Context context, boolean early) {
        this.context = context;
        this.early = early;
    }

    @Override
    protected void run(TaskFlow flow) {
        ContextHolder.init(context);
        if (context instanceof Application) {
            ActivityTracker.init((Application) context);
        }
        LogCoreUtils.logInit("context ready, early = " + early);
        flow.next();
    }
}
