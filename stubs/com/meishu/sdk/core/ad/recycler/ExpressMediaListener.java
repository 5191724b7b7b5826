// Stand-in for the Meishu ad SDK (not available here).
package com.meishu.sdk.core.ad.recycler;

public interface ExpressMediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoLoaded();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(int code, String msg);
}
