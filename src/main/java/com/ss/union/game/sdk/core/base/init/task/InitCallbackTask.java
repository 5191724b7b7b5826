package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.init.provider.SDKInitController;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.json.JSONObject;

/**
 * Ends the init: reports success with the sign-in's values; the controller calls the added
 * callbacks and the pending one.
 */
public class InitCallbackTask extends TaskFlow.Task {
    private final LGSdkInitCallback callback;

    public InitCallbackTask(LGSdkInitCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void run(TaskFlow flow) {
        Long start = flow.get(InitSuccessTask.KEY_START_TIME);
        JSONObject extra = new JSONObject();
        try {
            extra.put("duration", start == null ? 0 : System.currentTimeMillis() - start);
        } catch (Exception ignored) {
        }
        LogCoreUtils.logInit("init done, callback set: " + (callback != null));
        SDKInitController.notifyInitSuccess((String) flow.get(InitTaskB.KEY_UID), (String) flow.get(InitTaskB.KEY_OPEN_ID),
                (String) flow.get(InitTaskB.KEY_TOKEN), extra.toString());
        flow.next();
    }
}
