package com.ss.union.game.sdk.core.base.init.device;

import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;

/**
 * The device id: AppLog's, else this install's own id.
 */
public class DeviceIdHelper {
    public static String getDeviceId() {
        String did = AppLogManager.getInstance().getDid();
        if (!TextUtils.isEmpty(did)) {
            return did;
        }
        return ContextHolder.getContext() == null ? "" : EventJSONHeaders.getInstance().getOpenUDID(ContextHolder.getContext());
    }
}
