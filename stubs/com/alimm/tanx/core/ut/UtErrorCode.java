// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.ut;

public enum UtErrorCode {
    TIMER_OUT(-10);

    private final int code;

    UtErrorCode(int code) {
        this.code = code;
    }

    public int getIntCode() {
        return code;
    }
}
