// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
// Every ad of the stand-in has the same surface: it is shown over an activity or in a container,
// and reports to its interaction listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface TTAd {
    void setAdInteractionListener(AdInteractionListener listener);

    void showAd(Activity activity);

    void showAd(ViewGroup container);

    boolean isReady();

    MediationBaseManager getMediationManager();

    void destroy();

    interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onVideoComplete();

        void onAdClose();
    }
}
