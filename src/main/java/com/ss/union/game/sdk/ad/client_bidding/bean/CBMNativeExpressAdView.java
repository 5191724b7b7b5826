/*
 * Adapts a CBLGNativeExpressAdView to the mediation SDK's custom native ad type. The constructor
 * copies only image mode, title, description and interaction type, and it substitutes the unknown
 * enum values when the wrapped view reports null. Unlike CBMNativeAdView, requests for the express
 * view, dislike, readiness and rendering are answered by the wrapped view, and each call is logged
 * with mCustomlgid. A null wrapped view is tolerated: the constructor logs and stops, and each
 * method then falls back to null, false, not-ready or doing nothing.
 */
package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;
import com.ss.union.game.sdk.ad.client_bidding.util.CBThreadUtils;

import java.util.Map;

public class CBMNativeExpressAdView extends MediationCustomNativeAd {

    /**
     * 广告实例
     */
    private final CBLGNativeExpressAdView mNativeExpressAdView;

    /**
     * 日志中使用的 mCustomlgid
     */
    private final String mCustomlgid;

    /**
     * 竞价价格
     */
    private double mBiddingPrice = 0.0;


    public CBMNativeExpressAdView(CBLGNativeExpressAdView nativeExpressAdView, String customlgid) {
        mNativeExpressAdView = nativeExpressAdView;
        mCustomlgid = customlgid;
        if (nativeExpressAdView == null) {
            log("create instance fail , adView is null");
            return;
        }

        // Null enum values from the wrapped view are replaced by the UNKNOWN constants, so the
        // base class receives an int value in both branches.
        CBLGNativeExpressAdView.AdImageMode adImageMode = mNativeExpressAdView.getAdImageMode();
        if (adImageMode != null) {
            setAdImageMode(adImageMode.value);
        } else {
            setAdImageMode(CBLGNativeExpressAdView.AdImageMode.IMAGE_MODE_UNKNOWN.value);
        }
        setTitle(mNativeExpressAdView.getTitle());
        setDescription(mNativeExpressAdView.getDescription());
        CBLGNativeExpressAdView.InteractionType interactionType = mNativeExpressAdView.getInteractionType();
        if (interactionType != null) {
            setInteractionType(interactionType.value);
        } else {
            setInteractionType(CBLGNativeExpressAdView.InteractionType.INTERACTION_TYPE_UNKNOWN.value);
        }
    }

    private void log(String message) {
        AdLogger.log("CBMNativeExpressAdView", mCustomlgid, message);
    }

    public double getBiddingPrice() {
        return this.mBiddingPrice;
    }

    /**
     * Returns null when there is no wrapped view, so the caller gets no view to attach.
     */
    @Override
    public View getExpressView() {
        log("getExpressView");
        if (mNativeExpressAdView != null) {
            return mNativeExpressAdView.getExpressView();
        }
        return null;
    }

    @Override
    public boolean hasDislike() {
        boolean hasDislike = mNativeExpressAdView != null && mNativeExpressAdView.hasDislike();
        log("hasDislike = " + hasDislike);
        return hasDislike;
    }

    /**
     * A missing wrapped view counts as not ready; otherwise isReadyStatus true maps to AD_IS_READY
     * and false to AD_IS_NOT_READY.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        boolean isReady = mNativeExpressAdView != null ? mNativeExpressAdView.isReadyStatus() : false;
        return isReady ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.onResume();
        }
    }

    /**
     * The base class is notified on the calling thread, and the wrapped view gets the same four
     * values through CBThreadUtils.runOnUIThread, which the Runnable needs final parameters for.
     */
    @Override
    public void receiveBidResult(final boolean win, final double winnerPrice, final int loseReason, final Map<String, Object> extra) {
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        log("receiveBidResult win = " + win + " winnerPrice = "
                + winnerPrice + " loseReason = " + loseReason + " extra = " + extra);
        CBThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeExpressAdView != null){
                    mNativeExpressAdView.receiveBidResultInUIThread(win, winnerPrice, loseReason, extra);
                }
            }
        });
    }

    /**
     * super.render is not called here, so rendering is left entirely to the wrapped view.
     */
    @Override
    public void render() {
        log("render");
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.render();
        }
    }

    /**
     * The price is mirrored into mBiddingPrice, which otherwise stays 0.0, so getBiddingPrice can
     * return it.
     */
    @Override
    public void setBiddingPrice(double biddingPrice) {
        super.setBiddingPrice(biddingPrice);
        this.mBiddingPrice = biddingPrice;
    }
}
