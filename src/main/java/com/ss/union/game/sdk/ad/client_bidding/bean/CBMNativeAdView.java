/*
 * Adapts a CBLGNativeAdView to the mediation SDK's custom native ad type. The constructor copies
 * the wrapped ad's title, images, app info and other creative fields into the base class. The
 * overridden lifecycle, bid-result and view-registration callbacks are forwarded to the wrapped
 * view after the base class handles them. The wrapped view may be null: the constructor then logs
 * and copies nothing, and every forwarding method checks for null, so calls reach only the base
 * class. The bidding price and the direct-download views are also kept locally so callers can read
 * them back.
 */
package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;
import com.ss.union.game.sdk.ad.client_bidding.util.CBThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CBMNativeAdView extends MediationCustomNativeAd {

    /**
     * 广告实例
     */
    private final CBLGNativeAdView mNativeAdView;

    /**
     * 日志中使用的 mCustomlgid
     */
    private final String mCustomlgid;

    /**
     * 竞价价格
     */
    private double mBiddingPrice = 0.0;

    /**
     * 直接下载的视图
     */
    private List<View> mDirectDownloadViews = new ArrayList<>();

    /**
     * Both final fields are assigned before the null check, so log() has the id and the fields are
     * set on both paths. When no image mode is available, the unknown value from
     * CBLGNativeExpressAdView.AdImageMode is used instead.
     */
    public CBMNativeAdView(CBLGNativeAdView nativeAdView, String customlgid) {
        mNativeAdView = nativeAdView;
        mCustomlgid = customlgid;
        if (nativeAdView == null) {
            log("create instance fail , adView is null");
            return;
        }
        CBLGNativeAdView.AdImageMode adImageMode = mNativeAdView.getAdImageMode();
        if (adImageMode != null) {
            setAdImageMode(adImageMode.value);
        } else {
            setAdImageMode(CBLGNativeExpressAdView.AdImageMode.IMAGE_MODE_UNKNOWN.value);
        }
        setNativeAdAppInfo(mNativeAdView.getNativeAdAppInfo());
        setTitle(mNativeAdView.getTitle());
        setDescription(mNativeAdView.getDescription());
        setActionText(mNativeAdView.getActionText());

        setIconUrl(mNativeAdView.getIconUrl());
        setImageUrl(mNativeAdView.getImageUrl());
        setImageWidth(mNativeAdView.getImageWidth());
        setImageHeight(mNativeAdView.getImageHeight());
        setImageList(mNativeAdView.getImageList());

        setStarRating(mNativeAdView.getStarRating());
        setSource(mNativeAdView.getSource());

        setMediaExtraInfo(mNativeAdView.getMediaExtraInfo());
        setInteractionType(mNativeAdView.getInteractionType());
    }

    private void log(String message) {
        AdLogger.log("CBMNativeAdView", mCustomlgid, message);
    }

    public double getBiddingPrice() {
        return this.mBiddingPrice;
    }

    public List<View> getDirectDownloadViews() {
        return mDirectDownloadViews;
    }

    /**
     * This method, hasDislike, isReadyCondition and render only run the base class behaviour, and
     * the wrapped view is not consulted.
     */
    @Nullable
    @Override
    public View getExpressView() {
        return super.getExpressView();
    }

    @Override
    public boolean hasDislike() {
        return super.hasDislike();
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return super.isReadyCondition();
    }

    /**
     * The base class goes first, then the wrapped view; onPause and onResume follow the same
     * order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNativeAdView != null) {
            mNativeAdView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNativeAdView != null) {
            mNativeAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNativeAdView != null) {
            mNativeAdView.onResume();
        }
    }

    /**
     * The parameters are final because the anonymous Runnable captures them. The base class sees
     * the result on the calling thread, while the wrapped view is notified through
     * CBThreadUtils.runOnUIThread, so its update may happen after this method returns.
     */
    @Override
    public void receiveBidResult(final boolean win, final double winnerPrice, final int loseReason, final Map<String, Object> extra) {
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        log("receiveBidResult win = " + win + " winnerPrice = "
                + winnerPrice + " loseReason = " + loseReason + " extra = " + extra);
        CBThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeAdView != null){
                    mNativeAdView.receiveBidResultInUIThread(win, winnerPrice, loseReason, extra);
                }
            }
        });
    }

    /**
     * The parameter mDirectDownloadViews shadows the field, hence this.mDirectDownloadViews on
     * assignment. A null list leaves the stored list, which is initially empty, in place. The
     * direct-download list is not passed to the wrapped view.
     */
    @Override
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> mDirectDownloadViews, MediationViewBinder mediationViewBinder) {
        super.registerView(activity, container, clickViews, creativeViews, mDirectDownloadViews, mediationViewBinder);
        if (mNativeAdView != null) {
            mNativeAdView.registerViewForInteraction(container, clickViews, creativeViews, mediationViewBinder);
        }
        if (mDirectDownloadViews != null) {
            this.mDirectDownloadViews = mDirectDownloadViews;
        }
    }

    @Override
    public void render() {
        super.render();
    }

    /**
     * The price is also stored locally so getBiddingPrice can return it; until this is called, it
     * reads 0.0.
     */
    @Override
    public void setBiddingPrice(double biddingPrice) {
        super.setBiddingPrice(biddingPrice);
        this.mBiddingPrice = biddingPrice;
    }
}
