// Stand-in for the Meishu ad SDK (not available here).
// One plain feed ad: a template ad draws a coloured panel of its own; the bound container's
// clicks are reported, exposure when bound; a video ad "plays" when its media view is bound and
// ends on finishVideo().
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class MsRecyclerAd implements RecyclerAdData {
    private final Context context;
    private final boolean express;
    private final int patternType;
    private final String title;
    private boolean destroyed;
    private View adView;
    private RecylcerAdInteractionListener interactionListener;
    private ExpressMediaListener expressMediaListener;
    private RecyclerAdMediaListener mediaListener;

    public MsRecyclerAd(Context context, boolean express, int patternType, String title) {
        this.context = context;
        this.express = express;
        this.patternType = patternType;
        this.title = title;
    }

    public boolean isNativeExpress() {
        return express;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return title + " description";
    }

    public String getIconUrl() {
        return "file:///android_asset/ms/icon.png";
    }

    public String getFromLogo() {
        return "file:///android_asset/ms/logo.png";
    }

    public String getActionText() {
        return "Open";
    }

    public String[] getImgUrls() {
        return new String[]{"file:///android_asset/ms/1.png", "file:///android_asset/ms/2.png"};
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getAppName() {
        return title + " app";
    }

    public View getAdView() {
        if (adView == null && express) {
            TextView view = new TextView(context);
            view.setText(title);
            view.setBackgroundColor(Color.rgb(150, 60, 40));
            view.setTextColor(Color.WHITE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked();
                    }
                }
            });
            adView = view;
        }
        return adView;
    }

    public boolean isAdValid() {
        return !destroyed;
    }

    public void bindAdToView(Context context, ViewGroup container, List<View> clickViews,
                             RecylcerAdInteractionListener listener) {
        interactionListener = listener;
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interactionListener.onAdClicked();
                    }
                });
            }
        }
        listener.onAdExposure();
    }

    public void setExpressMediaListener(ExpressMediaListener listener) {
        expressMediaListener = listener;
        if (patternType == 2) {
            listener.onVideoStart();
        }
    }

    public void bindMediaView(ViewGroup mediaLayout, RecyclerAdMediaListener listener) {
        mediaListener = listener;
        listener.onVideoStart();
    }

    /** The video played to its end. */
    public void finishVideo() {
        if (expressMediaListener != null) {
            expressMediaListener.onVideoCompleted();
        }
        if (mediaListener != null) {
            mediaListener.onVideoCompleted();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }
}
