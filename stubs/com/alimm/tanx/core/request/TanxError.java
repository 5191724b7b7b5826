// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.request;

public class TanxError {
    private final String message;

    public TanxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
