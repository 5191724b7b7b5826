/*
 * Keeps the most recent error report in one lazily created shared instance: a code, class name,
 * method name and message. set overwrites all four together, and the getters and toString read
 * them back. Until the first set, it holds CODE_SUCCESS and empty strings.
 */
package fendevia.io;

import android.annotation.SuppressLint;

public class ErrorLog {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAILURE = 1;
	private int code;
	private String message;
	private String className;
	private String methodName;

	private ErrorLog() {
		this.message = new String("");
		this.className = new String("");
		this.methodName = new String("");
		this.code = CODE_SUCCESS;
	}

	private static ErrorLog instance = null;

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

	/**
	 * Replaces every field, so only the latest report survives.
	 */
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
		// Example: code 1 from FileHeader gives "Code:1, ClassName:PMGL, MethodName:read,
		// message:…".
		return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s", code, className, methodName, message);
	}
}
