/*
 * Holds the last reported error in a lazily created single instance. setError overwrites the code,
 * class name, method name and message together, and the getters and toString read them back. It
 * starts at CODE_OK with empty strings, and nothing shown resets it after an error.
 */
package fendevia.filestatus;

import android.annotation.SuppressLint;

public class ErrorInfo {
	public final static int CODE_OK = 0;
	public final static int CODE_ERROR = 1;

	private String message;

	private String className;

	private String methodName;

	private int code;

	private static ErrorInfo instance = null;

	private ErrorInfo() {
		super();
		message = new String("");
		className = new String("");
		methodName = new String("");
		code = CODE_OK;
	}

	public static ErrorInfo getInstance() {
		if (instance == null)
			instance = new ErrorInfo();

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

	public void setError(int code, String className, String methodName, String message) {
		this.code = code;
		this.message = message;
		this.className = className;
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * E.g. a failed FileHeader read formats as "Code:1, ClassName:PMGL, MethodName:read, message:"
	 * followed by the exception text, because FileHeader passes its signature as the class name.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
		return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s",
				this.code, this.className, this.methodName, this.message);
	}
}
