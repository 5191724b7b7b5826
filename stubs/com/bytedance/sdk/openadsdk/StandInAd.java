// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
// One plain ad: shown as a coloured panel with a "广告" label and a 关闭 button, over the activity
// or inside the container; it reports show, click (a tap on the panel), video complete (video ads,
// on Close) and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

class StandInAd implements TTRewardVideoAd, TTFullScreenVideoAd, TTFeedAd, TTNativeExpressAd, CSJSplashAd,
        MediationBaseManager {
    private final String codeId;
    private final String ecpm;
    private final boolean video;
    private final String requestId;
    private AdInteractionListener listener;
    private View panel;
    private boolean shown;
    private boolean destroyed;

    StandInAd(String codeId, String ecpm, boolean video, String requestId) {
        this.codeId = codeId;
        this.ecpm = ecpm;
        this.video = video;
        this.requestId = requestId;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(Activity activity) {
        showAd((ViewGroup) activity.findViewById(android.R.id.content));
    }

    @Override
    public void showAd(ViewGroup container) {
        if (destroyed || shown || container == null) {
            return;
        }
        shown = true;
        FrameLayout layout = new FrameLayout(container.getContext());
        layout.setBackgroundColor(Color.rgb(40, 90, 160));
        TextView label = new TextView(container.getContext());
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        layout.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(container.getContext());
        close.setText("关闭");
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        panel = layout;
        container.addView(layout, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) {
            listener.onAdShow();
        }
    }

    private void close() {
        if (panel == null) {
            return;
        }
        ((ViewGroup) panel.getParent()).removeView(panel);
        panel = null;
        if (listener != null) {
            if (video) {
                listener.onVideoComplete();
            }
            listener.onAdClose();
        }
    }

    @Override
    public boolean isReady() {
        return !destroyed && !shown;
    }

    @Override
    public MediationBaseManager getMediationManager() {
        return this;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        return shown ? getBestEcpm() : null;
    }

    @Override
    public MediationAdEcpmInfo getBestEcpm() {
        return new MediationAdEcpmInfo("standin", null, codeId, ecpm, null, requestId, null);
    }
}
