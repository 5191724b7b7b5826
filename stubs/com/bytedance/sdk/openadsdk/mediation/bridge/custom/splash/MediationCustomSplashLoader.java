// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
// A custom splash network: the stand-in SDK creates it by the class name of its slot config,
// calls load, and hears the result and the interactions through the call... methods.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

public abstract class MediationCustomSplashLoader {

    /** How the stand-in SDK hears the loader. */
    public interface Events {
        void onLoadSuccess(double ecpm);

        void onLoadFail(int code, String msg);

        void onShow();

        void onClick();

        void onSkip();

        void onDismiss();
    }

    private Events events;
    private int biddingType;

    public void attach(Events events, int biddingType) {
        this.events = events;
        this.biddingType = biddingType;
    }

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(ViewGroup container);

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public int getBiddingType() {
        return biddingType;
    }

    public final void callLoadSuccess() {
        callLoadSuccess(-1);
    }

    public final void callLoadSuccess(double ecpm) {
        if (events != null) {
            events.onLoadSuccess(ecpm);
        }
    }

    public final void callLoadFail(int code, String msg) {
        if (events != null) {
            events.onLoadFail(code, msg);
        }
    }

    public final void callSplashAdShow() {
        if (events != null) {
            events.onShow();
        }
    }

    public final void callSplashAdClicked() {
        if (events != null) {
            events.onClick();
        }
    }

    public final void callSplashAdSkip() {
        if (events != null) {
            events.onSkip();
        }
    }

    public final void callSplashAdDismiss() {
        if (events != null) {
            events.onDismiss();
        }
    }
}
