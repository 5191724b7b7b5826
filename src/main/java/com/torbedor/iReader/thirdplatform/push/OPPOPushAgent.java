/*
 * Registers with OPPO push through HeytapPushManager, failing early when the device is
 * unsupported. A code-0 callback stores the token, marks the agent registered, replays any queued
 * disable or enable, and notifies PushStatusManager and PushReporter. enablePush resumes push and
 * may ask once for notification permission, a prompt gated by static flags shared by every
 * instance. disablePush pauses push, setAlias only reports the token to the server, and nextAgent
 * passes on to VIVOPushAgent.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.data.ActionCallback;

/**
 * OPPO 推送
 */
public class OPPOPushAgent extends BasePushAgent {

    private static final String TAG = "push_OPPOPushAgent";
    private static final String APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String APP_SECRET = "YOUR_OPPO_APP_SECRET";

    private boolean registered = false;
    private boolean pendingTurnOn = false;
    private boolean pendingTurnOff = false;
    private String token;

    @Override
    public BasePushAgent nextAgent() {
        return new VIVOPushAgent();
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    public int getId() {
        return 10;
    }

    @Override
    public String getApiKey() {
        return APP_KEY;
    }

    /**
     * Set from outside this class. While it is false, requestNotificationPermission does nothing.
     */
    public static boolean permissionAllowed = false;
    /**
     * Becomes true after the first prompt, so the permission request is made at most once per
     * process.
     */
    private static boolean permissionRequested = false;
    private static boolean pushResumed = false;

    /**
     * Returns without prompting when the PermissionUtils view is already showing, when a prompt
     * was already made, or when permissionAllowed is false.
     */
    public static void requestNotificationPermission() {
        if (PermissionUtils.mPhoneAnnounceView != null) {
            // 通知权限request activity 正在显示
            return;
        }
        // permissionRequested 说明已经弹出过通知权限request activity
        if (permissionRequested) {
            return;
        }
        if (!permissionAllowed) {
            return;
        }
        HeytapPushManager.requestNotificationPermission();
        permissionRequested = true;
    }


    @Override
    public void init(Context context) {
        if (registered) {
            return;
        }
        if (!APP.isMainProcess()) {
            return;
        }
        HeytapPushManager.init(context, false);
        boolean isSupportPush = HeytapPushManager.isSupportPush();
        if (!isSupportPush) {
            // An unsupported device fails registration at once, so register is never called.
            onRegisterFailed();
            return;
        }

        HeytapPushManager.register(context.getApplicationContext(), APP_KEY, APP_SECRET, new ICallBackResultService() {
            @Override
            public void onRegister(int code, String token) {
                // Ignores further register callbacks once one has succeeded.
                if (registered) {
                    return;
                }
                if (code == 0) {
                    OPPOPushAgent.this.token = token;
                    OPPOPushAgent.this.registered = true;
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

            @Override
            public void onUnRegister(int code) {

            }

            @Override
            public void onGetPushStatus(int code, int status) {
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {

            }

            @Override
            public void onSetPushTime(int code, String result) {

            }
        });
    }

    @Override
    public void setAlias(Context context, String alias) {
        // Nothing is sent until registration has stored a token.
        if (!this.registered) return;
        //start 上报服务器
        PushReporter.getInstance().reportToken(getApiKey(), token, getName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                PushStatusManager.getInstance().onAliasResult(OPPOPushAgent.this, true);
            }

            @Override
            public void onActionFailed(Object result) {
                PushStatusManager.getInstance().onAliasResult(OPPOPushAgent.this, false);
            }
        });
        //end 上报服务器
    }

    @Override
    public void enablePush(Context context) {
        if (!registered) {
            pendingTurnOn = true;
            return;
        }
        pendingTurnOn = false;
        HeytapPushManager.resumePush();
        // Status is re-queried after resuming. The one-time notification prompt follows, subject
        // to the checks in requestNotificationPermission.
        HeytapPushManager.getPushStatus();
        pushResumed = true;
        OPPOPushAgent.requestNotificationPermission();
    }

    @Override
    public void disablePush(Context context) {
        if (!registered) {
            pendingTurnOff = true;
            return;
        }
        pendingTurnOff = false;
        HeytapPushManager.pausePush();
        // Re-queries status after pausing so that the reported push state follows the change.
        HeytapPushManager.getPushStatus();
    }
}
