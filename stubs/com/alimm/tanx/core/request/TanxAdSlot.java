// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.request;

public class TanxAdSlot {
    private final String pid;

    public TanxAdSlot(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }
}
