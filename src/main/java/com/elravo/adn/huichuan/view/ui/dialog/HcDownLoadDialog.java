/*
 * This activity shows a download dialog and hands its lifecycle to a bridge object found by a
 * string key. The static launch method creates a DownloadDialogBridge and registers the listener
 * and the bridge under the bridge's hashCode. It then puts the download info, listener flag,
 * dismiss time and key into the intent and starts the activity. onCreate looks the bridge up by
 * that key, then passes attach, create, destroy and finish calls to it. getDownloadPopTime
 * converts a per-slot config value from seconds to milliseconds.
 */
package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.data.HcDownloadInfo;
import com.elravo.api.IActivityBridge;
import com.elravo.api.SdkActivityImpManager;

public class HcDownLoadDialog extends Activity {

    @NonNull
    private IActivityBridge bridge;

    /**
     * Returns 0 when the slot data or its config is null. Otherwise it reads noah_downloadpop_time
     * for the slot key (default 0) and multiplies by 1000, so a stored 5 becomes 5000.
     */
    public static long getDownloadPopTime(com.elravo.adn.huichuan.api.HcSlotAdData huichuanSlotAdData) {

        return huichuanSlotAdData != null && huichuanSlotAdData.getConfig() != null ?
                huichuanSlotAdData.getConfig().getLong(huichuanSlotAdData.getSlotKey(), "noah_downloadpop_time", 0L) * 1000 : 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the bridge_imp key that launch wrote into the intent, with a new
        // DownloadDialogBridge passed as the second argument to the lookup.
        bridge = SdkActivityImpManager.getBridge(getIntent().getStringExtra("bridge_imp"), new DownloadDialogBridge());
        bridge.attachActivity(this, getResources());
        bridge.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.onDestroy();
    }

    @Override
    public void finish() {
        // The bridge is notified before the activity's own finish runs.
        bridge.finish();
        super.finish();
    }


    public static void launch(@NonNull Context context, @NonNull HcDownloadInfo downloadInfo,
                              long dismissTime, @NonNull DownloadDialogContract.Listener action) {
        Intent intent = new Intent(context, HcDownLoadDialog.class);
        // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        DownloadDialogBridge dialogBridge = new DownloadDialogBridge();
        // The listener registration, the listener_flag extra and the bridge key all use the same
        // hashCode, which ties the three together.
        DownloadDialogBridge.registerListener(dialogBridge.hashCode(), action);
        final String bridge_imp = String.valueOf(dialogBridge.hashCode());

        intent.putExtra("dl_info", new DownloadDialogContract.DownloadInfoExtra(downloadInfo));
        intent.putExtra("listener_flag", dialogBridge.hashCode());
        intent.putExtra("dismiss_time", dismissTime);
        intent.putExtra("bridge_imp", bridge_imp);
        // Registered before startActivity, so the bridge is already available when onCreate looks
        // up this key.
        SdkActivityImpManager.register(bridge_imp,
                dialogBridge);
        context.startActivity(intent);
    }
}
