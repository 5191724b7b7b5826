package fendevia.flow;

import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.core.base.init.provider.SDKInitController;

/**
 * Ends the SDK's init flow: a failed task fails the init with its code.
 */
public class InitFlowListener implements TaskFlow.Listener {
    @Override
    public void onFinish(TaskFlow flow) {
        Logger2.log("init flow finished");
    }

    @Override
    public void onFail(TaskFlow flow, int code, String message) {
        SDKInitController.notifyInitFailed(code, message);
    }
}
