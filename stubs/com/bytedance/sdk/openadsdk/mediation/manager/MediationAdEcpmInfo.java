// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String sdkName;
    private final String customSdkName;
    private final String slotId;
    private final String ecpm;
    private final String ritType;
    private final String requestId;
    private final String errorMsg;

    public MediationAdEcpmInfo(String sdkName, String customSdkName, String slotId, String ecpm, String ritType,
                               String requestId, String errorMsg) {
        this.sdkName = sdkName;
        this.customSdkName = customSdkName;
        this.slotId = slotId;
        this.ecpm = ecpm;
        this.ritType = ritType;
        this.requestId = requestId;
        this.errorMsg = errorMsg;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getCustomSdkName() {
        return customSdkName;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getRitType() {
        return ritType;
    }

    public int getReqBiddingType() {
        return customSdkName == null ? 0 : 1;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getScenarioId() {
        return null;
    }

    public String getSegmentId() {
        return null;
    }

    public String getAbTestId() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    public String getSubChannel() {
        return null;
    }

    public String getCustomData() {
        return null;
    }

    public String getLevelTag() {
        return null;
    }
}
