package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.view.View;

import java.util.Map;

/**
 * A network's native express (template) ad as the client bidding sees it.
 */
public abstract class CBLGNativeExpressAdView {

    public enum AdImageMode {
        IMAGE_MODE_UNKNOWN(-1), IMAGE_MODE_SMALL_IMG(2), IMAGE_MODE_LARGE_IMG(3), IMAGE_MODE_GROUP_IMG(4),
        IMAGE_MODE_VIDEO(5);

        public final int value;

        AdImageMode(int value) {
            this.value = value;
        }
    }

    public enum InteractionType {
        INTERACTION_TYPE_UNKNOWN(-1), INTERACTION_TYPE_BROWSER(3), INTERACTION_TYPE_DOWNLOAD(4);

        public final int value;

        InteractionType(int value) {
            this.value = value;
        }
    }

    public abstract AdImageMode getAdImageMode();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract InteractionType getInteractionType();

    public abstract View getExpressView();

    public abstract boolean hasDislike();

    public abstract boolean isReadyStatus();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void receiveBidResultInUIThread(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);

    public abstract void render();
}
