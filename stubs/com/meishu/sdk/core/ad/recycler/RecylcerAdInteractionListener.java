// Stand-in for the Meishu ad SDK (not available here).
package com.meishu.sdk.core.ad.recycler;

public interface RecylcerAdInteractionListener {
    void onAdClicked();

    void onAdClosed();

    void onAdExposure();

    void onAdRenderFailed();
}
