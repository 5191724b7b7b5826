package com.torbedor.iReader.networkDiagnose.item;

/**
 * A failed diagnose step, with the time it took (ms).
 */
public class DiagnoseException extends Exception {

    private final long mTime;

    public DiagnoseException(String msg) {
        this(msg, null, 0);
    }

    public DiagnoseException(String msg, long time) {
        this(msg, null, time);
    }

    public DiagnoseException(String msg, Throwable cause, long time) {
        super(msg, cause);
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
