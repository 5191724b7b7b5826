/*
 * Registers with Xiaomi push and learns the result through the register listener on
 * SubMIMessageReceiver. On success it stores the regId, marks itself registered, replays any
 * queued enable or disable, and notifies PushStatusManager and PushReporter. setAlias runs two
 * asynchronous steps: binding the alias with the Xiaomi client and reporting the token to the
 * server. The aliasDone and serverDone flags make PushStatusManager hear success only after both
 * finish, and failure as soon as either fails.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

import java.util.List;

/**
 * 小米
 */
public class MIPushAgent extends BasePushAgent {

    private static final String TAG = "push_MIPushAgent";
    /**
     * Both values are passed to registerPush, and APP_KEY also serves as the API key reported with
     * the token.
     */
    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";

    private boolean registered = false;
    private boolean pendingTurnOn = false;
    private boolean pendingTurnOff = false;
    private String regId;

    @Override
    public BasePushAgent nextAgent() {
        return new UMPushAgent();
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    public int getId() {
        return 11;
    }

    @Override
    public String getApiKey() {
        return APP_KEY;
    }

    @Override
    public void init(Context context) {
        if (!APP.isMainProcess()) {
            return;
        }
        // Installed before registerPush so that a listener is in place when the registration
        // result reaches the receiver.
        SubMIMessageReceiver.setOnRegisterListener(new SubMIMessageReceiver.OnRegisterListener() {
            @Override
            public void onRegister(long resultCode, String regId) {
                // Success needs result code 0 and a non-empty regId. Anything else reports a
                // failed registration.
                if (resultCode == 0L && !TextUtils.isEmpty(regId)) {
                    MIPushAgent.this.regId = regId;
                    MIPushAgent.this.registered = true;
                    // 需要把pengding的todo事项trigger
                    if (pendingTurnOff) {
                        disablePush(context);
                    } else {
                        if (pendingTurnOn) {
                            enablePush(context);
                        } else {
                            //查询推送状态
                            HeytapPushManager.getPushStatus();
                        }
                    }
                    PushStatusManager.getInstance().onAgentRegistered();
                    PushReporter.getInstance().onPushRegistered();
                } else {
                    onRegisterFailed();
                }
            }
        });

        /**
         * 这里的参数分别是APP的ID和KEY
         */
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        // Every logger method is empty, so log output from the Xiaomi SDK is discarded.
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // ignore
            }

            @Override
            public void log(String content) {
                // ignore
            }

        });
    }

    /**
     * Join flags for setAlias: each records that one of the two steps has succeeded, so whichever
     * step finishes second reports the combined success.
     */
    private boolean aliasDone;
    private boolean serverDone;

    @Override
    public void setAlias(Context context, String token) {
        //注册别名
        if (!this.registered) return;
        aliasDone = false;
        serverDone = false;
        // Replaces any listener left by an earlier setAlias call, so only the newest call receives
        // the bind result.
        SubMIMessageReceiver.setOnSetAliasListener(new SubMIMessageReceiver.OnSetAliasListener() {
            @Override
            public void onSetAlias(long resultCode, String alias) {
                if (resultCode != 0L) {
                    PushStatusManager.getInstance().onAliasResult(MIPushAgent.this, false);
                    return;
                }
                if (serverDone) {
                    PushStatusManager.getInstance().onAliasResult(MIPushAgent.this, true);
                    return;

                }
                aliasDone = true;
            }
        });
        // Unsets every existing alias other than the token and notes whether the token is already
        // bound. With aliases [a, b] and token b, a is unset and setAlias is skipped.
        List<String> previous = MiPushClient.getAllAlias(context);
        boolean found = false;
        for (String t : previous) {
            if (t.equals(token)) {
                found = true;
            } else {
                //取消前面的所有
                MiPushClient.unsetAlias(context, t, "iReader");
            }
        }
        if (!found) {
            MiPushClient.setAlias(context, token, "iReader");
        } else {
            // No bind callback will come for an alias that is already set, so this step is marked
            // done here.
            aliasDone = true;
        }

        //start 上报服务器
        PushReporter.getInstance().reportToken(getApiKey(), token, getName(), new ActionCallback<Object>() {

            @Override
            public void onActionSuccess(Object result) {
                if (aliasDone) {
                    PushStatusManager.getInstance().onAliasResult(MIPushAgent.this, true);
                    return;
                }
                serverDone = true;
            }

            @Override
            public void onActionFailed(Object result) {
                PushStatusManager.getInstance().onAliasResult(MIPushAgent.this, false);
            }
        });
        //end 上报服务器
    }

    @Override
    public void enablePush(Context context) {
        if (!registered) {
            pendingTurnOn = true;
            pendingTurnOff = false;
            return;
        }
        // Clears the queued flag so that a later registration does not replay it.
        pendingTurnOn = false;
        MiPushClient.enablePush(context);
    }

    @Override
    public void disablePush(Context context) {
        if (!registered) {
            pendingTurnOff = true;
            return;
        }
        pendingTurnOff = false;
        MiPushClient.disablePush(context);
    }

}
