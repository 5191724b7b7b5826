// Stand-in for the Meishu ad SDK (not available here).
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface RecyclerAdData {
    boolean isNativeExpress();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getFromLogo();

    String getActionText();

    String[] getImgUrls();

    /** 2 = video. */
    int getAdPatternType();

    View getAdView();

    boolean isAdValid();

    String getAppName();

    void bindAdToView(Context context, ViewGroup container, List<View> clickViews, RecylcerAdInteractionListener listener);

    void setExpressMediaListener(ExpressMediaListener listener);

    void bindMediaView(ViewGroup mediaLayout, RecyclerAdMediaListener listener);

    void destroy();

    void pauseVideo();

    void resumeVideo();
}
