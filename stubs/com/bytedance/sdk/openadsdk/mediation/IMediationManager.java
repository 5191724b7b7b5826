// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
package com.bytedance.sdk.openadsdk.mediation;

import java.util.Map;

public interface IMediationManager {
    void setPulisherDid(String did);

    Map<String, Object> getMediationExtraInfo();
}
