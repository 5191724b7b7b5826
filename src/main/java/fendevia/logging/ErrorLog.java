/*
 * Keeps the most recent error in one lazily created shared instance. set overwrites the code,
 * class name, method name and message together, and toString prints them on one line.
 */
package fendevia.logging;

import android.annotation.SuppressLint;

public class ErrorLog {
    /**
     * Values stored in code; set is called with LEVEL_ERROR to record a failure.
     */
    public static final int LEVEL_NONE = 0, LEVEL_ERROR = 1;

    private static ErrorLog instance;

    private int code;
    private String message;
    private String className;
    private String methodName;

    private ErrorLog() {
        message = new String("");
        className = new String("");
        methodName = new String("");
        code = LEVEL_NONE;
    }

    /**
     * Created on first call; later calls return the same object, so each set replaces the last
     * error.
     */
    public static ErrorLog getInstance() {
        if (instance == null) {
            instance = new ErrorLog();
        }
        return instance;
    }

    public String getClassName() {
        return className;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void set(int code, String className, String methodName, String message) {
        this.code = code;
        this.message = message;
        this.className = className;
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s", code, className, methodName, message);
    }

}
