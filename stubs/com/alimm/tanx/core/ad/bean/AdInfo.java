// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.ad.bean;

public class AdInfo {
    public final String pid;
    public final String creativeId;

    public AdInfo(String pid, String creativeId) {
        this.pid = pid;
        this.creativeId = creativeId;
    }
}
