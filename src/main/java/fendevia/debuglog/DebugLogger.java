package fendevia.debuglog;

import fendevia.upload.OpenBookUploader;

/**
 * The reader's chapter log under the name the chapter loaders use: lines go into the open-book
 * log that OpenBookUploader sends with a failure report.
 */
public class DebugLogger {
    private static final DebugLogger sInstance = new DebugLogger();

    public static DebugLogger getInstance() {
        return sInstance;
    }

    /** Logs the caller's method. */
    public void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            log("trace," + stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }

    public void log(String line) {
        OpenBookUploader.getInstance().appendLog(line);
    }
}
