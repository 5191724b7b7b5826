/*
 * Runs a client-side bidding round for a splash ad inside the mediation custom-loader framework.
 * load moves to the UI thread, where loadInternal looks up the configured rits for the slot id,
 * builds one splash ad per usable rit, starts a timeout and starts all loads. Each load callback
 * removes its ad from mLoadingAdapterList, and on success handleAdLoaded keeps the higher-eCPM ad
 * as mChosenNetwork and sends the other a LOW_PRICE loss. When the list empties or the timeout
 * fires, postLoadResult reports to the framework, and later show, lifecycle and bid-result calls
 * are forwarded to the chosen ad.
 */
package com.ss.union.game.sdk.ad.client_bidding.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBSplashAdRequestBean;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdErrorCode;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBBiddingLossReason;
import com.ss.union.game.sdk.ad.client_bidding.constant.AdnType;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.ss.union.game.sdk.ad.client_bidding.util.CBThreadUtils;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CBSplashAdapter extends MediationCustomSplashLoader {

    /**
     * Highest-eCPM ad loaded so far in this round; null until an ad loads, in which case show and
     * the lifecycle and bid-result forwards do nothing.
     */
    private ICBSplashAd mChosenNetwork;
    /**
     * Set from the service config in loadInternal and used to tag every log line.
     */
    private String adnSlotId = "";
    /**
     * Ads whose load has started but has not yet reported; an empty list is what ends the round in
     * checkAllLoadingFinish.
     */
    private final List<ICBSplashAd> mLoadingAdapterList = new LinkedList<>();
    /**
     * Set by stopTimeout so the runnable returns early if it still runs after the round has
     * already been reported.
     */
    private boolean timeoutStopped = false;
    private boolean timedOut = false;
    /**
     * Bound to the main looper, so the timeout runs on the same thread that load hands its work
     * to.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            logMessage("timeout runnable run " + (timeoutStopped));
            if (timeoutStopped) {
                return;
            }
            // Once set, all later load callbacks are ignored, and the result is posted with
            // whatever ad was chosen before the deadline.
            timedOut = true;
            postLoadResult();
        }
    };

    /**
     * Called after each load callback and once after the load loop; for three rits where two fail
     * and one loads, the third callback to arrive empties the list and ends the round.
     */
    private void checkAllLoadingFinish() {
        if (mLoadingAdapterList.isEmpty()) {
            logMessage("checkAllLoadingFinish mLoadingAdapterList is empty");
            // The timeout is stopped before posting so the runnable cannot report the result a
            // second time.
            stopTimeout();
            postLoadResult();
        } else {
            logMessage("checkAllLoadingFinish mLoadingAdapterList is not empty");
        }
    }

    /**
     * Any missing argument fails the load right away, before a timeout is started or an ad is
     * created.
     */
    private void loadInternal(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        if (context == null) {
            String msg = "context is null";
            logMessage(msg);
            callLoadFail(CBAdErrorCode.LOAD_ERROR.code, CBAdErrorCode.LOAD_ERROR.msg + msg);
            return;
        }
        if (adSlot == null) {
            String msg = "adSlot is null";
            logMessage(msg);
            callLoadFail(CBAdErrorCode.LOAD_ERROR.code, CBAdErrorCode.LOAD_ERROR.msg + msg);
            return;
        }
        if (serviceConfig == null) {
            logMessage("serviceConfig is null");
            callLoadFail(CBAdErrorCode.LOAD_ERROR.code, CBAdErrorCode.LOAD_ERROR.msg + "service config is null");
            return;
        }

        adnSlotId = serviceConfig.getADNNetworkSlotId();
        logMessage("ad start Load");
        // Each rit describes one network placement to bid against; with no rits there is nothing
        // to load and the load fails.
        List<CBAdRitBean.Rit> rits = CBConfigManager.getAdnRitInfos(adnSlotId);
        if (rits == null || rits.size() <= 0) {
            logMessage("find rits is empty");
            callLoadFail(CBAdErrorCode.LOAD_ERROR.code, CBAdErrorCode.LOAD_ERROR.msg + serviceConfig.getADNNetworkSlotId() + " can not find rits: " + adnSlotId);
            return;
        }
        // Started before any load so a network that never answers cannot hold the round open past
        // the configured delay.
        startTimeout();
        for (CBAdRitBean.Rit rit : rits) {
            // A null rit, a rit with no adnType, or a type that builds no splash ad is skipped and
            // never joins the loading list.
            if (rit == null) {
                logMessage("skip load, because rit is null");
                continue;
            }
            AdnType adnType = rit.adnType;
            if (adnType == null) {
                logMessage("skip load, because rit.adnType is null = " + rit);
                continue;
            }
            ICBSplashAd splashAd = adnType.createSplashAd();
            if (splashAd == null) {
                logMessage("skip load, because createSplashAd is null");
                continue;
            }
            logMessage("start load " + rit);
            // Added before the listener is set and load is called, so a callback fired during load
            // finds it in the list to remove.
            mLoadingAdapterList.add(splashAd);
            splashAd.setListener(new ICBSplashAd.OnSplashAdListener() {
                @Override
                public void onAdLoadFailedUIThread(int code, String msg) {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadFailedUIThread code = " + code + " msg = " + msg);
                    // After a timeout, postLoadResult has already sent TIME_OUT to every ad still
                    // loading, so a late failure only logs.
                    if (isTimedOut()) {
                        logMessage("onAdLoadFailedUIThread timeout");
                        return;
                    }
                    // A failed ad is told it lost with NO_AD before it leaves the round.
                    splashAd.receiveBidResult(false, 0, CBBiddingLossReason.NO_AD.getLossReason(), null);
                    mLoadingAdapterList.remove(splashAd);
                    checkAllLoadingFinish();
                }

                @Override
                public void onAdLoadedUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadedUIThread");
                    if (isTimedOut()) {
                        logMessage("onAdLoadedUIThread timeout");
                        return;
                    }
                    // Removed before handleAdLoaded and the finish check, so that when this is the
                    // last ad, the list is empty once postLoadResult runs.
                    mLoadingAdapterList.remove(splashAd);
                    handleAdLoaded(splashAd);
                    checkAllLoadingFinish();
                }

                @Override
                public void onAdVideoCacheUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdVideoCacheUIThread");
                    // Cache events can arrive before or after the round ends; postAdCached reports
                    // only the chosen ad, and only once nothing is still loading.
                    postAdCached(splashAd);
                }

                @Override
                public void onSkippedVideoUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onSkippedVideoUIThread");
                    callSplashAdSkip();
                }

                @Override
                public void onSplashAdDismissUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onSplashAdDismissUIThread");
                    callSplashAdDismiss();
                }

                @Override
                public void onSplashAdShowUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onSplashAdShowUIThread");
                    callSplashAdShow();
                }

                @Override
                public void onSplashClickUIThread() {
                    logMessage("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onSplashClickUIThread");
                    callSplashAdClicked();
                }
            });

            // Muted unless the mediation slot exists and says otherwise.
            boolean muted = true;
            if (adSlot.getMediationAdSlot() != null) {
                muted = adSlot.getMediationAdSlot().isMuted();
            }
            splashAd.load(context, new CBSplashAdRequestBean(rit.adn_rit_id, adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight(), muted, rit.adnName));
        }
        // When every rit was skipped, the list is already empty here, so the timeout is stopped
        // and the load fails with "no ad".
        checkAllLoadingFinish();
    }

    /**
     * Keeps the higher eCPM: with a chosen ad at 5.0, a new ad at 8.0 sends the old one a
     * LOW_PRICE loss and takes its place, while a new ad at 3.0 gets the loss itself; on equal
     * eCPM the earlier ad stays.
     */
    private void handleAdLoaded(ICBSplashAd adapter) {
        if (mChosenNetwork == null) {
            logMessage("handledAdLoaded mChosenNetwork is null, select it");
            mChosenNetwork = adapter;
            return;
        }
        if (adapter.getECPM() > mChosenNetwork.getECPM()) {
            logMessage("handledAdLoaded mChosenNetwork is small adnNetwork");
            mChosenNetwork.receiveBidResult(false, 0, CBBiddingLossReason.LOW_PRICE.getLossReason(), null);
            mChosenNetwork = adapter;
        } else {
            logMessage("handledAdLoaded adnNetwork  is small mChosenNetwork");
            adapter.receiveBidResult(false, 0, CBBiddingLossReason.LOW_PRICE.getLossReason(), null);
        }
    }

    private void logMessage(String msg) {
        AdLogger.log("CBSplashAdapter", adnSlotId, msg);
    }

    /**
     * Reports failure when nothing was chosen; otherwise reports success, with the chosen eCPM
     * only in bidding mode.
     */
    private void postLoadResult() {
        if (mChosenNetwork == null) {
            logMessage("postLoadResult mChosenNetwork is null");
            callLoadFail(CBAdErrorCode.LOAD_ERROR.code, CBAdErrorCode.LOAD_ERROR.msg + "no ad");
        } else {
            if (isBidding()) {
                double price = mChosenNetwork.getECPM();
                logMessage("postLoadResult callLoadSuccess ecpm = " + price);
                callLoadSuccess(price);
            } else {
                logMessage("postLoadResult callLoadSuccess");
                callLoadSuccess();
            }
        }

        // Ads still loading at this point are the ones the timeout cut off; they get a TIME_OUT
        // loss, and clearing the list lets postAdCached pass its first check.
        if (!mLoadingAdapterList.isEmpty()) {
            logMessage("postLoadResult mLoadingAdapterList is not empty");
            for (ICBSplashAd adapter : mLoadingAdapterList) {
                adapter.receiveBidResult(false, 0, CBBiddingLossReason.TIME_OUT.getLossReason(), null);
            }
            mLoadingAdapterList.clear();
        }
        // Covers a chosen ad whose video was cached before the round ended, when postAdCached was
        // still blocked by loads in flight.
        if (mChosenNetwork != null) {
            postAdCached(mChosenNetwork);
        }
    }

    /**
     * Reports a cached load only when no loads are pending, the adapter is the chosen one and its
     * video reports as cached; otherwise it does nothing.
     */
    private void postAdCached(ICBSplashAd adapter) {
        if (!mLoadingAdapterList.isEmpty()) {
            return;
        }
        if (mChosenNetwork != adapter) {
            return;
        }
        if (adapter.isAdVideoCached()) {
            logMessage("postAdCached");
            callLoadSuccess();
        }
    }

    // bidding type 1 reports the chosen ad's ecpm with the load result
    private boolean isBidding() {
        return getBiddingType() == 1;
    }

    private void startTimeout() {
        // postDelayed takes milliseconds, so the configured value is used as a delay in
        // milliseconds.
        long timeout = CBConfigManager.biddingOutTime();
        logMessage("start timeout " + timeout);
        handler.postDelayed(timeoutRunnable, timeout);
    }

    private void stopTimeout() {
        logMessage("stop timeout");
        // The flag is set as well as the callbacks removed, so a runnable already dequeued still
        // returns without posting.
        timeoutStopped = true;
        handler.removeCallbacks(timeoutRunnable);
    }

    private boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when an ad was chosen and that ad reports itself ready.
        if (mChosenNetwork != null && mChosenNetwork.isReadyStatus()) {
            logMessage("isReady = true");
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            logMessage("isReady = false");
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // All of loadInternal, including the timeout start and the loading list setup, runs from
        // this posted Runnable rather than on the caller's thread.
        CBThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadInternal(context, adSlot, serviceConfig);
            }
        });
    }

    @Override
    public void onDestroy() {
        logMessage("onDestroy");
        super.onDestroy();
        // Stopping the timeout keeps the runnable from posting a result after destroy; only the
        // chosen ad is destroyed.
        stopTimeout();
        if (mChosenNetwork != null) {
            mChosenNetwork.onDestroy();
        }
    }

    @Override
    public void onPause() {
        logMessage("onPause");
        super.onPause();
        if (mChosenNetwork != null) {
            mChosenNetwork.onPause();
        }
    }

    @Override
    public void onResume() {
        logMessage("onResume");
        super.onResume();
        if (mChosenNetwork != null) {
            mChosenNetwork.onResume();
        }
    }

    @Override
    public void receiveBidResult(final boolean win, final double winnerPrice, final int loseReason, final Map<String, Object> bidExtraInfo) {
        // The framework's outcome goes to the chosen ad only; the losers were already told during
        // the round.
        super.receiveBidResult(win, winnerPrice, loseReason, bidExtraInfo);
        logMessage("receiveBidResult win = " + win + " winnerPrice = " + winnerPrice + " loseReason = " + loseReason);

        if (mChosenNetwork != null) {
            mChosenNetwork.receiveBidResult(win, winnerPrice, loseReason, bidExtraInfo);
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        logMessage("start showAd");
        // Does nothing when no ad was chosen, for example after a failed or timed-out round.
        if (mChosenNetwork != null) {
            mChosenNetwork.show(container);
        }
    }
}
