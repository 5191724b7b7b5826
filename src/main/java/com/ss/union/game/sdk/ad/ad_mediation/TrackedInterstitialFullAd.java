/*
 * Wraps a mediation interstitial ad so that show calls and playback events are reported through
 * AdEventReporter under a fixed slot id with the type "interstitialfull", while the real work is
 * forwarded to the inner ad. showInterstitialFullAd reports the call, runs a one-second repeat
 * check, then hands the show to UiThreadHelper. setInteractionCallback chains the caller's
 * callback through InterstitialFullAdCallbackWrapper and TrackedInteractionCallback, so each event
 * reaches the caller before it is reported. A null inner ad makes each method return early or give
 * a default value.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;

import com.ss.union.game.sdk.ad.wrapper.InterstitialFullAdCallbackWrapper;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;

import java.util.Map;

import fendevia.ui.UiThreadHelper;

public class TrackedInterstitialFullAd implements LGMediationAdInterstitialFullAd {
    /**
     * One second, measured from the last accepted show.
     */
    private static final int MIN_SHOW_INTERVAL_MS = 1000;
    private final String slotId;
    private final LGMediationAdInterstitialFullAd ad;
    /**
     * Zero means no show yet, so the first call passes the check because the current time minus
     * zero far exceeds the interval.
     */
    private long lastShowTime = 0;

    TrackedInterstitialFullAd(String slotId, LGMediationAdInterstitialFullAd ad) {
        this.slotId = slotId;
        this.ad = ad;
    }

    // True when called again within MIN_SHOW_INTERVAL_MS; otherwise records the current time.
    private boolean isShowTooFrequent() {
        // lastShowTime moves only on an accepted call: with a call accepted at 5000 ms, a call at
        // 5600 gives 600 < 1000 and is too frequent with the time kept at 5000, while a call at
        // 6100 gives 1100 and is accepted, recording 6100.
        if (System.currentTimeMillis() - lastShowTime < MIN_SHOW_INTERVAL_MS) {
            return true;
        }
        lastShowTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void showInterstitialFullAd(final Activity activity) {
        AdEventReporter.reportShowCalled(slotId, "interstitialfull");
        // The check only adds an extra report; the show still goes ahead below.
        if (isShowTooFrequent()) {
            AdEventReporter.reportShowTooFrequent(slotId, "interstitialfull");
        }
        // The reports above are sent even when there is no inner ad, so show-called counts include
        // these empty calls.
        if (ad == null) {
            return;
        }
        AdLogger.log("showInterstitialFullAd");
        // The inner show is handed to UiThreadHelper with the activity rather than run directly on
        // the calling thread.
        UiThreadHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                ad.showInterstitialFullAd(activity);
            }
        });
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        if (ad == null || callback == null) {
            return;
        }
        // The wrapper's result is cast back to InteractionCallback and becomes the delegate of
        // TrackedInteractionCallback, so the inner ad calls the tracker, which calls the wrapped
        // callback and then reports.
        callback = (InteractionCallback) new InterstitialFullAdCallbackWrapper(ad).wrapper(callback);
        ad.setInteractionCallback(new TrackedInteractionCallback(slotId, callback));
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
        // Gives null rather than an empty map when there is no inner ad, unlike the ecpm getters,
        // which give an empty string.
        return ad == null ? null : ad.getMediaExtraInfo();
    }

    @Override
    public String getBestEcpm() {
        if (ad == null) {
            return "";
        }
        return ad.getBestEcpm();
    }

    @Override
    public String getEcpm() {
        if (ad == null) {
            return "";
        }
        return ad.getEcpm();
    }

    @Override
    public boolean isReady() {
        if (ad == null) {
            return false;
        }
        return ad.isReady();
    }

    /**
     * Each event goes to the delegate before its report, so an exception from the delegate skips
     * that report; onSkippedVideo is forwarded with no report at all.
     */
    static class TrackedInteractionCallback implements LGMediationAdInterstitialFullAd.InteractionCallback {
        private final LGMediationAdInterstitialFullAd.InteractionCallback delegate;
        private final String slotId;

        TrackedInteractionCallback(String slotId, LGMediationAdInterstitialFullAd.InteractionCallback callback) {
            this.slotId = slotId;
            this.delegate = callback;
        }

        @Override
        public void onInterstitialFullShow() {
            this.delegate.onInterstitialFullShow();
            AdEventReporter.reportShow(slotId, "interstitialfull");
        }

        @Override
        public void onInterstitialFullClick() {
            this.delegate.onInterstitialFullClick();
            AdEventReporter.reportClick(slotId, "interstitialfull");
        }

        @Override
        public void onInterstitialFullClosed() {
            this.delegate.onInterstitialFullClosed();
            AdEventReporter.reportClose(slotId, "interstitialfull");
        }

        @Override
        public void onSkippedVideo() {
            this.delegate.onSkippedVideo();
        }

        @Override
        public void onVideoComplete() {
            this.delegate.onVideoComplete();
            AdEventReporter.reportVideoComplete(slotId, "interstitialfull");
        }
    }
}
