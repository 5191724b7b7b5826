// Stand-in for the AnyThink (TopOn) mediation SDK (not available here).
package com.anythink.nativead.unitgroup.api;

public abstract class CustomNativeAdAppInfo {
    public abstract String getAppName();
}
