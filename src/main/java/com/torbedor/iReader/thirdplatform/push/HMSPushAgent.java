/*
 * Obtains a Huawei push token on a background thread. Once the token arrives, it marks the agent
 * registered, carries out any enable or disable request made while waiting, and notifies
 * PushStatusManager and PushReporter. enablePush and disablePush take the object's lock to test
 * registered and queue a pending request. The token thread sets registered and reads those flags
 * under the same lock, so each request is either queued before registration or runs directly.
 * setAlias only reports the stored token to the server, and nextAgent hands the chain on to
 * MIPushAgent.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.data.ActionCallback;

/**
 * 华为
 */
public class HMSPushAgent extends BasePushAgent {

    private static final String TAG = "push_HMSPushAgent";
    /**
     * Volatile because the token thread writes it while init and setAlias read it without the
     * lock.
     */
    private volatile boolean registered = false;
    private boolean pendingTurnOn = false;
    private boolean pendingTurnOff = false;
    private String token;

    @Override
    public BasePushAgent nextAgent() {
        return new MIPushAgent();
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    public int getId() {
        return 9;
    }

    @Override
    public String getApiKey() {
        // Reads the API key from the AGConnect service configuration under client/api_key.
        return AGConnectServicesConfig.fromContext(APP.getAppContext()).getString("client/api_key");
    }

    @Override
    public void init(Context context) {
        if (registered) {
            return;
        }
        if (!APP.isMainProcess()) {
            return;
        }

        // The app id and token lookups run on a new thread, so init returns before registration
        // completes. Callers learn the outcome only through the calls made below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appId = null;
                try {
                    //读取appId
                    appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(pushToken)) {
                        // Setting registered and reading the pending flags under the lock keeps a
                        // concurrent enablePush or disablePush from slipping between the two. The
                        // nested calls re-enter the same lock.
                        synchronized (HMSPushAgent.this) {
                            token = pushToken;
                            registered = true;
                            // A queued disable wins over a queued enable, since enablePush here
                            // never clears pendingTurnOff.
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
                        }
                        PushStatusManager.getInstance().onAgentRegistered();
                        PushReporter.getInstance().onPushRegistered();
                    } else {
                        // An empty token is treated as a failed registration, the same as an
                        // ApiException.
                        onRegisterFailed();
                    }
                } catch (ApiException e) {
                    onRegisterFailed();
                }
            }
        }).start();
    }

    @Override
    public void setAlias(Context context, String alias) {
        // Does nothing until registered. The token reported is the one from init or from the token
        // constructor.
        if (!registered) return;
        //start 上报服务器
        PushReporter.getInstance().reportToken(getApiKey(), token, getName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                PushStatusManager.getInstance().onAliasResult(HMSPushAgent.this, true);
            }

            @Override
            public void onActionFailed(Object result) {
                PushStatusManager.getInstance().onAliasResult(HMSPushAgent.this, false);
            }
        });
        //end 上报服务器
    }

    @Override
    public void enablePush(Context context) {
        synchronized (this) {
            if (!registered) {
                pendingTurnOn = true;
                return;
            }
        }
        //调用开启推送服务接口。
        HmsMessaging.getInstance(context.getApplicationContext()).turnOnPush()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    @Override
    public void disablePush(Context context) {
        synchronized (this) {
            if (!registered) {
                pendingTurnOff = true;
                return;
            }
        }
        //调用关闭推送服务接口。
        HmsMessaging.getInstance(context.getApplicationContext()).turnOffPush()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    public HMSPushAgent() {
    }

    /**
     * Starts already registered with the given token, so init returns at once and setAlias,
     * enablePush and disablePush act immediately.
     */
    public HMSPushAgent(String token) {
        this.token = token;
        this.registered = true;
    }
}
