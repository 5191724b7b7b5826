package com.ss.union.game.sdk.core.base.init.task;

import android.content.Context;

import com.ss.union.game.sdk.common.util.AppInfoUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.apm.ApmManager;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.AppIdManager;

/**
 * Starts analytics (AppLog) and crash reporting (APM) with the game's ids.
 */
public class InitAppTask extends TaskFlow.Task {
    private final Context context;

    public InitAppTask(Context context) {
        this.context = context;
    }

    @Override
    protected void run(TaskFlow flow) {
        String channel = ResourceUtil.getString(context, "lg_app_channel", "");
        AppLogManager.getInstance().init(context, AppIdManager.apAppID(), channel, true);
        ApmManager.initApmSDK(context, AppIdManager.lgAppID(), AppIdManager.sdkDemoAid(),
                (int) AppInfoUtil.getAppVersionCode(), AppInfoUtil.getAppVersionName(), channel, null);
        flow.next();
    }
}
