/*
 * Keeps the most recent error as one shared, mutable record. set overwrites the code, class name,
 * method name and message together, and the getters and toString read them back. Until the first
 * set, the code is CODE_OK and the text fields are empty.
 */
package fendevia.io;

import android.annotation.SuppressLint;

public class ErrorInfo {
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 1;

    private static ErrorInfo instance;

    private int code = CODE_OK;
    private String message = new String("");
    private String className = new String("");
    private String methodName = new String("");

    private ErrorInfo() {
    }

    public static ErrorInfo getInstance() {
        if (instance == null) {
            instance = new ErrorInfo();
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
        // For example, after set(CODE_ERROR, "PMGL", "read", "EOF") this returns "Code:1,
        // ClassName:PMGL, MethodName:read, message:EOF".
        return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s",code, className, methodName, message);
    }
}
