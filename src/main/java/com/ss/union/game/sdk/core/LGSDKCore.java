package com.ss.union.game.sdk.core;

import android.content.Context;

import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.applog.AppLogService;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.ss.union.game.sdk.core.base.init.fragment.PermissionFragment;
import com.ss.union.game.sdk.core.base.init.provider.SDKInitController;
import com.ss.union.game.sdk.core.base.personalProtection.LGPersonalProtectionService;
import com.ss.union.game.sdk.core.base.personalProtection.LGPersonalProtectionServiceImpl;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;
import com.ss.union.game.sdk.core.realName.RealNameHelper;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.e.QuickAuthHelper;
import com.ss.union.game.sdk.core.realName.fragment.RealNameFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameLinkFragment;

/**
 * The game's entry to the SDK: init and the services.
 */
public class LGSDKCore {

    /**
     * Starts the SDK: the controller checks the call, then the init tasks run and the callback
     * gets the result.
     */
    public static void init(Context context, LGSdkInitCallback callback) {
        boolean running = SDKInitController.isInitializing();
        SDKInitController.init(context, callback);
        if (!running && SDKInitController.isInitializing()) {
            SDKInitController.runInitTasks(context);
        }
    }

    public static LGPersonalProtectionService getPersonalProtectionService() {
        return LGPersonalProtectionServiceImpl.getInstance();
    }

    /**
     * Asks for permissions with the SDK's tips; without skipTimeSpace a denied one is asked again
     * only after two days.
     */
    public static void requestPermission(boolean skipTimeSpace, String[] permissions, LGRequestPermissionCallback callback) {
        PermissionFragment.startRequestPermission(skipTimeSpace, permissions, callback);
    }

    public static AppLogService getAppLogService() {
        return AppLogManager.getInstance();
    }

    /**
     * The real-name check: the choice page when the platform's quick verification is there, else
     * the entry page. The callback gets the result.
     */
    public static void startRealName(LGRealNameCallback callback) {
        RealNameManager.getInstance().setCallback(callback);
        if (QuickAuthHelper.isAvailable()) {
            RealNameLinkFragment.show();
        } else {
            RealNameHelper.startRealName(RealNameFragment.TYPE_100, callback);
        }
    }

    /**
     * With device anti-addiction on, a device without a real-name record must verify.
     */
    public static void dealDeviceRealNameVerified() {
        if (!RealNameManager.getInstance().isVerified()) {
            LogCoreUtils.logInit("device real name required");
            RealNameHelper.startRealName(RealNameFragment.TYPE_100, RealNameManager.getInstance().getCallback());
        }
    }
}
