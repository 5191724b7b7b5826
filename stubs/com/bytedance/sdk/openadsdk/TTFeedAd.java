// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTAd {
}
