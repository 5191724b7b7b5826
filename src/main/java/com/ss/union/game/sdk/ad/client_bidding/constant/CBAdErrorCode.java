package com.ss.union.game.sdk.ad.client_bidding.constant;

public enum CBAdErrorCode {
    LOAD_ERROR(-1001, "load error: ");

    public final int code;
    public final String msg;

    CBAdErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
