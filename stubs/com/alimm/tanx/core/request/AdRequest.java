// Stand-in for the Tanx ad SDK (not available here).
// A request answers on the main thread after the delay configured for its slot (configSlot):
// an AdInfo for a configured slot, an error for an empty or unknown one.
package com.alimm.tanx.core.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alimm.tanx.core.ad.bean.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private static final Map<String, Long> slots = new HashMap<>();
    private static int creatives;

    public interface Callback {
        void onSuccess(AdInfo adInfo);

        void onError(TanxError error);
    }

    public static void configSlot(String pid, long delayMs) {
        slots.put(pid, delayMs);
    }

    public static void request(TanxAdSlot slot, final String scene, final Callback callback) {
        final String pid = slot == null ? null : slot.getPid();
        final Long delay = pid == null ? null : slots.get(pid);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pid) || delay == null) {
                    callback.onError(new TanxError("no ad for pid " + pid));
                } else {
                    callback.onSuccess(new AdInfo(pid, scene + "-" + (++creatives)));
                }
            }
        }, delay == null ? 0 : delay);
    }
}
