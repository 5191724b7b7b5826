/*
 * Registers with Umeng push after ThirdSdkInitializer has run, routing incoming messages to
 * UMMessageHandler. A successful register marks the agent registered, replays any queued disable
 * or enable, and notifies PushReporter. A failure callback or a thrown error reports a failed
 * registration. setAlias needs a device registration id from the SDK, then reports the token to
 * the server and binds it as an alias. PushStatusManager hears success only after both steps
 * succeed, and settings come from MetaDataReader.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.torbedor.iReader.adThird.ThirdSdkInitializer;
import com.torbedor.iReader.message.data.ActionCallback;

/**
 * 友盟
 */
public class UMPushAgent extends BasePushAgent {

    private static final String TAG = "push_UMPushAgent";

    private boolean registered = false;
    private boolean pendingTurnOn = false;
    private boolean pendingTurnOff = false;

    private String getMessageSecret() {
        return MetaDataReader.getMetaData("UMENG_MESSAGE_SECRET");
    }

    @Override
    public String getApiKey() {
        return MetaDataReader.getMetaData("UMENG_APPKEY");
    }

    @Override
    public String getName() {
        return "youmeng";
    }

    @Override
    public int getId() {
        return 7;
    }

    @Override
    public void onAppStart(Context context) {
        try {
            // Any Throwable from the SDK is printed and swallowed, so app start carries on.
            PushAgent.getInstance(context).onAppStart();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        // Runs the shared third-party SDK setup before the push agent instance is fetched.
        ThirdSdkInitializer.init(context);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.chaozh.iReaderFree");
        mPushAgent.setMessageHandler(UMMessageHandler.getInstance());
        // A failed or throwing register is reported, so the push chain can go on without this
        // agent.
        try {
            mPushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    registered = true;
                    // A queued disable wins over a queued enable, since enablePush never clears
                    // pendingTurnOff.
                    if (pendingTurnOff) {
                        disablePush(context);
                    } else {
                        if (pendingTurnOn) {
                            //尝试启动推送
                            enablePush(context);
                        } else {
                            //查询推送状态
                            HeytapPushManager.getPushStatus();
                        }
                    }
                    PushReporter.getInstance().onPushRegistered();
                }

                @Override
                public void onFailure(String code, String message) {
                    onRegisterFailed();
                }
            });
        } catch (Throwable e) {
            onRegisterFailed();
        }
    }

    @Override
    public void configureChannel(Context context) {
        // Reads the channel meta-data entry through MetaDataReader.
        MetaDataReader.readMetaData(context, "channel");
    }

    private boolean aliasDone;
    private boolean serverDone;

    /**
     * On server success, reports combined success only if the alias step already finished.
     * Otherwise it sets serverDone for the alias callback to see, and any server failure is
     * reported at once.
     */
    private void reportAlias(String token) {
        //start 上报服务器
        PushReporter.getInstance().reportToken(getApiKey(), token, getName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                if (aliasDone) {
                    PushStatusManager.getInstance().onAliasResult(UMPushAgent.this, true);
                    return;
                }
                serverDone = true;
            }

            @Override
            public void onActionFailed(Object result) {
                PushStatusManager.getInstance().onAliasResult(UMPushAgent.this, false);
            }

        });
        //end 上报服务器
    }

    /**
     * Checks the SDK's registration id rather than the registered flag, so an empty id stops the
     * call before any flags are reset or reports are sent.
     */
    @Override
    public void setAlias(Context context, String token) {
        //注册别名
        if (TextUtils.isEmpty(PushAgent.getInstance(context).getRegistrationId())) {
            // 没有 device token 不上报 alias
            return;
        }
        // Reset before the server report starts, so a true value left from an earlier call cannot
        // trigger success early.
        aliasDone = false;
        serverDone = false;
        reportAlias(token);
        // finished false means the alias bind failed and is reported at once. finished true joins
        // with the server report through serverDone and aliasDone.
        PushAgent.getInstance(context).setAlias(token, "iReader", new UPushAliasCallback() {
            @Override
            public void onMessage(boolean finished, String message) {
                if (!finished) {
                    PushStatusManager.getInstance().onAliasResult(UMPushAgent.this, finished);
                    return;
                }
                if (serverDone) {
                    PushStatusManager.getInstance().onAliasResult(UMPushAgent.this, finished);
                    return;
                }
                aliasDone = true;
            }
        });
    }

    @Override
    public void enablePush(Context context) {
        if (!registered) {
            pendingTurnOn = true;
            return;
        }
        // Clears the queued enable so that a later replay does not repeat it.
        pendingTurnOn = false;
        PushAgent.getInstance(context).enable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    @Override
    public void disablePush(Context context) {
        if (!registered) {
            pendingTurnOff = true;
            return;
        }
        pendingTurnOff = false;
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }
}
