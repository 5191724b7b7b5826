package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

import java.util.List;
import java.util.Map;

/**
 * A network's native (self-rendered) ad as the client bidding sees it.
 */
public abstract class CBLGNativeAdView {

    public enum AdImageMode {
        IMAGE_MODE_UNKNOWN(-1), IMAGE_MODE_SMALL_IMG(2), IMAGE_MODE_LARGE_IMG(3), IMAGE_MODE_GROUP_IMG(4),
        IMAGE_MODE_VIDEO(5);

        public final int value;

        AdImageMode(int value) {
            this.value = value;
        }
    }

    public abstract AdImageMode getAdImageMode();

    public abstract Object getNativeAdAppInfo();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getActionText();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract int getImageWidth();

    public abstract int getImageHeight();

    public abstract List<String> getImageList();

    public abstract double getStarRating();

    public abstract String getSource();

    public abstract Map<String, Object> getMediaExtraInfo();

    public abstract int getInteractionType();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void receiveBidResultInUIThread(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);

    public abstract void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                                    MediationViewBinder viewBinder);
}
