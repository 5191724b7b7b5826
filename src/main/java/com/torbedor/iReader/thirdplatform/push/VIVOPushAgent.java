/*
 * Registers with vivo push by initialising the PushClient and turning push on. A state-0 result
 * counts as registration; a queued disable is then replayed, or the status is queried, and
 * PushStatusManager and PushReporter are notified. setAlias compares the client's current alias
 * with the token, unbinding a different alias and binding the token when needed. It joins that
 * with a server report, so success is reported only when both finish, and nextAgent passes on to
 * HMSPushAgent.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.data.ActionCallback;

/**
 * vivo 推送
 */
public class VIVOPushAgent extends BasePushAgent {

    private static final String TAG = "push_VIV0PushAgent";

    private boolean registered = false;
    private boolean pendingTurnOff = false;
    private PushClient pushClient;

    @Override
    public BasePushAgent nextAgent() {
        return new HMSPushAgent();
    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    public int getId() {
        return 11;
    }

    @Override
    public String getApiKey() {
        return MetaDataReader.getMetaData("com.vivo.push.api_key");
    }

    @Override
    public void init(Context context) {
        if (registered) {
            return;
        }
        if (!APP.isMainProcess()) {
            return;
        }
        // The client is fetched once and reused by setAlias and disablePush.
        if (pushClient == null) {
            pushClient = PushClient.getInstance(context);
        }

        // Exceptions from the manifest check and from initialize are swallowed. Only isSupport and
        // the turnOnPush state decide whether registration succeeds.
        try {
            pushClient.checkManifest();
        } catch (VivoPushException e) {
        }
        boolean isSupport = pushClient.isSupport();
        if (!isSupport) {
            // An unsupported device fails registration without push ever being turned on.
            onRegisterFailed();
            return;
        }
        try {
            pushClient.initialize();
        } catch (VivoPushException e) {
        }
        pushClient.turnOnPush(new IPushActionListener() {

            @Override
            public void onStateChanged(int state) {//0 表示成功
                // Ignores later state callbacks once registration has succeeded.
                if (registered) {
                    return;
                }
                if (state == 0) {
                    VIVOPushAgent.this.registered = true;
                    if (pendingTurnOff) {
                        disablePush(context);
                    } else {
                        //查询推送状态
                        HeytapPushManager.getPushStatus();
                    }
                    PushStatusManager.getInstance().onAgentRegistered();
                    PushReporter.getInstance().onPushRegistered();
                } else {
                    onRegisterFailed();
                }
            }
        });
    }

    private boolean aliasDone;
    private boolean serverDone;

    @Override
    public void setAlias(Context context, String token) {
        //注册别名
        if (!this.registered) return;
        aliasDone = false;
        serverDone = false;
        // With current alias x and token y, x is unbound and y is bound. When the alias already
        // equals the token, no bind runs and the alias step counts as done. An empty alias is only
        // bound.
        String alias = pushClient.getAlias();
        if (!TextUtils.isEmpty(alias) && !alias.equals(token)) {
            pushClient.unBindAlias(alias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {

                }

            });
        }
        if (TextUtils.isEmpty(alias) || !alias.equals(token)) {
            pushClient.bindAlias(token, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // A non-zero bind state fails at once. Otherwise, whichever step finishes
                    // second reports success.
                    if (state != 0) {
                        PushStatusManager.getInstance().onAliasResult(VIVOPushAgent.this, false);
                        return;
                    }
                    if (serverDone) {
                        PushStatusManager.getInstance().onAliasResult(VIVOPushAgent.this, true);
                        return;
                    }
                    aliasDone = true;
                }

            });
        } else {
            aliasDone = true;
        }
        //start 上报服务器
        PushReporter.getInstance().reportToken(getApiKey(), token, getName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                if (aliasDone) {
                    PushStatusManager.getInstance().onAliasResult(VIVOPushAgent.this, true);
                    return;
                }
                serverDone = true;
            }

            @Override
            public void onActionFailed(Object result) {
                PushStatusManager.getInstance().onAliasResult(VIVOPushAgent.this, false);
            }
        });
        //end 上报服务器
    }

    @Override
    public void enablePush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
        if (!registered) {
            pendingTurnOff = true;
            return;
        }
        pendingTurnOff = false;
        // Checked because pushClient is only assigned inside init.
        if (pushClient != null) {
            pushClient.turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {

                }
            });
        }
    }
}
