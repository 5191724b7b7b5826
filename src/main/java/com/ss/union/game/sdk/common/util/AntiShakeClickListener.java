package com.ss.union.game.sdk.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only if the last one was at least 500 ms ago.
 */
public class AntiShakeClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private final View.OnClickListener listener;
    private long last = -INTERVAL;

    public AntiShakeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - last >= INTERVAL && listener != null) {
            last = now;
            listener.onClick(v);
        }
    }
}
