/*
 * Wraps a mediation splash ad so that each show call is reported through AdEventReporter under its
 * slot id with the type "splash", and forwards the rest to the inner ad. Both show overloads
 * report the call and run the same one-second repeat check, which only adds a report and does not
 * block the show. Interaction callbacks pass through SplashAdCallbackWrapper alone, so, unlike the
 * interstitial tracker, this class does not report show, click or close events.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.ss.union.game.sdk.ad.wrapper.SplashAdCallbackWrapper;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

import java.util.Map;

import fendevia.ui.UiThreadHelper;

class TrackedSplashAd implements LGMediationAdSplashAd {
    private static final int MIN_SHOW_INTERVAL_MS = 1000;
    private String slotId;
    /**
     * Package-visible and not final, so code in this package can read or reassign the inner ad;
     * every method checks it for null before use.
     */
    LGMediationAdSplashAd ad;
    private long lastShowTime = 0;
    public TrackedSplashAd(String slotId, LGMediationAdSplashAd ad) {
        this.slotId = slotId;
        this.ad = ad;
    }

    // True when called again within MIN_SHOW_INTERVAL_MS; otherwise records the current time.
    private boolean isShowTooFrequent() {
        // With a call accepted at 2000 ms, calls at 2500 and 2900 count as too frequent, and a
        // call at 3000 gives exactly 1000, which is not below the limit and is accepted.
        if (System.currentTimeMillis() - lastShowTime < MIN_SHOW_INTERVAL_MS) {
            return true;
        }
        lastShowTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void showSplashAd(final Activity activity) {
        AdEventReporter.reportShowCalled(slotId, "splash");
        if (isShowTooFrequent()) {
            AdEventReporter.reportShowTooFrequent(slotId, "splash");
        }
        if (ad == null) {
            return;
        }
        // The Activity overload hands the show to UiThreadHelper.
        UiThreadHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                ad.showSplashAd(activity);
            }
        });
    }

    @Override
    public void showSplashAd(ViewGroup vg) {
        AdEventReporter.reportShowCalled(slotId, "splash");
        if (isShowTooFrequent()) {
            AdEventReporter.reportShowTooFrequent(slotId, "splash");
        }
        if (ad == null) {
            return;
        }
        // The ViewGroup overload calls the inner ad directly on the caller's thread, with no
        // hand-off to UiThreadHelper.
        ad.showSplashAd(vg);
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        if (ad == null || callback == null) {
            return;
        }
        callback = (InteractionCallback) new SplashAdCallbackWrapper(ad).wrapper(callback);
        // The wrapped callback goes straight to the inner ad, with no tracking layer around it.
        ad.setInteractionCallback(callback);
    }

    @Override
    public void destroy() {
        if (ad == null) {
            return;
        }
        ad.destroy();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ad == null ? null : ad.getMediaExtraInfo();
    }

    @Override
    public String getBestEcpm() {
        return ad == null ? "" : ad.getBestEcpm();
    }

    @Override
    public String getEcpm() {
        return ad == null ? "" : ad.getEcpm();
    }
}
