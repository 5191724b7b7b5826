/*
 * Coordinates SDK initialization and hands out its result through static state guarded by the
 * class lock. runInitFlow runs an early context task. init checks the context, the process, the
 * current state and three string resources, then stores the wrapped callback and calls
 * GameSdkCoreInit.init. runInitTasks runs the ordered task flow, which ends with a callback task.
 * notifyInitSuccess and notifyInitFailed clear initializing, deliver the result to the listeners
 * and then to pendingCallback, and clear both.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.ProcessUtils;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.crash.CallbackWrapper;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;
import com.ss.union.game.sdk.core.base.init.task.InitTaskA;
import com.ss.union.game.sdk.core.base.init.task.InitAdTask;
import com.ss.union.game.sdk.core.base.init.task.InitContextTask;
import com.ss.union.game.sdk.core.base.init.task.InitSuccessTask;
import com.ss.union.game.sdk.core.base.init.task.InitAppTask;
import com.ss.union.game.sdk.core.base.init.task.InitTaskB;
import com.ss.union.game.sdk.core.base.init.task.InitTaskC;
import com.ss.union.game.sdk.core.base.init.task.InitTaskD;
import com.ss.union.game.sdk.core.base.init.task.InitCallbackTask;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fendevia.flow.InitFlowListener;
import fendevia.report.InitEventReporter;
import fendevia.report.RealNameStatusProvider;

public class SDKInitController {
    /**
     * Set only by notifyInitSuccess and never cleared here; once true, every later init call is
     * rejected with code 3.
     */
    private static volatile boolean initSucceeded;
    private static volatile boolean initCalled;
    /**
     * True from a validated init call until notifyInitSuccess or notifyInitFailed; while it is
     * set, init rejects with code 2. A failure clears it, so init can be retried.
     */
    public static volatile boolean initializing;

    /**
     * Listeners from addSdkInitCallback. Each result is delivered once and the list is then
     * cleared, so a listener added after a result gets nothing until the next one.
     */
    private static List<LGSdkInitCallback> callbacks = new ArrayList<>();
    /**
     * Wrapped callback of the init call that passed validation; cleared once a result is
     * delivered.
     */
    private static LGSdkInitCallback pendingCallback;


    /*
    初始化失败回调
     */
    public static synchronized void notifyInitFailed(int code, String message) {
        initializing = false;
        // The callback is taken and cleared before any listener runs, so getInitCallback already
        // returns null while the listeners are notified.
        LGSdkInitCallback failedCallback = pendingCallback;
        pendingCallback = null;
        if (callbacks != null) {
            for (LGSdkInitCallback callback : callbacks) {
                if (callback != null) {
                    callback.onInitFailed(code, message);
                }
            }
            callbacks.clear();
        }
        if (failedCallback != null) {
            failedCallback.onInitFailed(code, message);
        }
    }

    /*
    提前执行上下文初始化任务，异常忽略
     */
    static synchronized void runInitFlow(Context context) {
        // Uses the application context and swallows any Throwable, so a failure here cannot escape
        // the provider's onCreate during app startup.
        try {
            new TaskFlow().addTask(new InitContextTask(context.getApplicationContext(), true)).start();
        }catch(Throwable t){
        }
    }

    /*
    校验调用环境与参数后启动 SDK 初始化
     */
    public static synchronized void init(Context context, LGSdkInitCallback callback) {
        initCalled = true;
        LGSdkInitCallback callback1 = new CallbackWrapper().wrap(callback);

        // Checks run in a fixed order and the first failure wins: null context gives code 4,
        // non-main process 5, already succeeded 3, in progress 2, and a missing resource 4. Each
        // failure reports and returns without touching initializing or pendingCallback.
        if (context == null) {
            Logger2.log("init fail context = null");
            if (callback1 != null) {
                callback1.onInitFailed(4, "参数错误 , context = null");
            }
            InitEventReporter.reportInitResult("fail", "4", "参数错误 , context = null");
            InitEventReporter.reportInitStatus("", false, 4, "参数错误 , context = null");
            return;
        }

        // A non-main process is only logged and reported; the callback is not invoked.
        if (!ProcessUtils.isMainProcess(context)) {
            LogCoreUtils.logInit("Call init on non main process...");
            InitEventReporter.reportInitResult("fail", "5", "非主进程调用");
            InitEventReporter.reportInitStatus("", false, 5, "非主进程调用");
            return;
        }

        if (isInitSucceeded()) {
            if (callback1 != null) {
                callback1.onInitFailed(3, "初始化已成功重复调用");
            }
            InitEventReporter.reportInitResult("fail", "3", "初始化已成功重复调用");
            InitEventReporter.reportInitStatus("", false, 3, "初始化已成功重复调用");
            return;
        }

        if (initializing) {
            if (callback1 != null) {
                callback1.onInitFailed(2, "初始化过程中重复调用");
            }
            InitEventReporter.reportInitResult("fail", "2", "初始化过程中重复调用");
            InitEventReporter.reportInitStatus("", false, 2, "初始化过程中重复调用");
            return;
        }

        // A missing resource reads as the empty default and fails like an empty one. The three
        // keys are checked in turn, and the first missing one is named in the message.
        if (TextUtils.isEmpty(ResourceUtil.getString(context, "lg_app_id", ""))) {
            if (callback1 != null) {
                callback1.onInitFailed(4, "参数错误 , lg_app_id = null");
            }
            InitEventReporter.reportInitResult("fail", "4", "参数错误 , lg_app_id = null");
            InitEventReporter.reportInitStatus("", false, 4, "参数错误 , lg_app_id = null");
            return;
        }
        if (TextUtils.isEmpty(ResourceUtil.getString(context, "lg_app_name_v2", ""))) {
            if (callback1 != null) {
                callback1.onInitFailed(4, "参数错误 , lg_app_name_v2 = null");
            }
            InitEventReporter.reportInitResult("fail", "4", "参数错误 , lg_app_name_v2 = null");
            InitEventReporter.reportInitStatus("", false, 4, "参数错误 , lg_app_name_v2 = null");
            return;
        }
        if (TextUtils.isEmpty(ResourceUtil.getString(context, "lg_app_channel", ""))) {
            if (callback1 != null) {
                callback1.onInitFailed(4, "参数错误 , lg_app_channel = null");
            }
            InitEventReporter.reportInitResult("fail", "4", "参数错误 , lg_app_channel = null");
            InitEventReporter.reportInitStatus("", false, 4, "参数错误 , lg_app_channel = null");
            return;
        }
        // initializing is set before GameSdkCoreInit.init, so any call that arrives before a
        // result is notified is rejected with code 2.
        initializing = true;
        pendingCallback = callback1;
        GameSdkCoreInit.init(context);
    }

    /*
    初始化成功回调
     */
    public static synchronized void notifyInitSuccess(String uid, String openId, String token, String extra) {
        initSucceeded = true;
        initializing = false;
        // InitSuccessTask.onInitSuccess runs before any callback, and the listeners are notified
        // before pendingCallback.
        InitSuccessTask.onInitSuccess();
        if (callbacks != null) {
            for (LGSdkInitCallback callback : callbacks) {
                if (callback != null) {
                    callback.onInitSuccess(uid, openId, token, extra);
                }
            }
            callbacks.clear();
        }
        if (pendingCallback != null) {
            pendingCallback.onInitSuccess(uid, openId, token, extra);
            pendingCallback = null;
        }
        // After the callbacks, the success event is reported with the current real-name status.
        // Device real-name handling runs only when the app config enables device anti-addiction.
        HashMap<String, String> config = new HashMap<>();
        config.put("initialization_realname_status", RealNameStatusProvider.getStatus());
        InitEventReporter.reportInitResultWithExtra("success", "", "", config);
        if (ConfigManager.AppConfig.isActiveDeviceAntiaddiction()) {
            LGSDKCore.dealDeviceRealNameVerified();
        }
    }

    public static synchronized void runInitTasks(Context context) {
        TaskFlow taskFlow = new TaskFlow();
        // Tasks run in the order they are added. InitCallbackTask gets pendingCallback as it is
        // now, so init must have stored it first; a later reassignment does not reach the task.
        taskFlow.addTask(new InitContextTask(context.getApplicationContext(), false))
                .addTask(new InitSuccessTask())
                .addTask(new InitAppTask(context))
                .addTask(new InitTaskA())
                .addTask(new InitAdTask())
                .addTask(new InitTaskB());
        taskFlow.addTask(new InitTaskC());
        taskFlow.addTask(new InitTaskD())
                .addTask(new InitCallbackTask(pendingCallback));
        taskFlow.setListener(new InitFlowListener())
                .start();
    }

    public static synchronized boolean isInitSucceeded() {
        return initSucceeded;
    }

    public static synchronized boolean isInitializing() {
        return initializing;
    }

    public static synchronized boolean isInitCalled() {
        return initCalled;
    }

    @Keep
    public static synchronized void addSdkInitCallback(LGSdkInitCallback callback) {
        // Null is ignored, but duplicates are kept, so a listener added twice is called twice.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Keep
    public static LGSdkInitCallback getInitCallback() {
        return pendingCallback;
    }
}
