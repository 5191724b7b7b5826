package com.torbedor.iReader.read.ui.bean;

/**
 * Why opening a book in the reader failed: an error code (cgepub2..13) and its detail.
 */
public class ReadState {

    private String errorCode;
    private String extra;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
