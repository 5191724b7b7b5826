/*
 * A background Runnable that sends payload as JSON to apiUrl, with apiKey in an X-APIKEY header,
 * through OooO00o.OooOo0(). It then reports the outcome on the main thread. With no network it
 * posts a ResultTask with 0, and if sending throws it posts one with 1. Otherwise it posts a
 * CallbackTask.
 */
package fendevia.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.applog.OooO00o;
import com.bytedance.apm.common.utility.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiUploadTask implements Runnable {
	/**
	 * Bound to the main looper, so outcome tasks run on the UI thread whatever thread runs this
	 * task.
	 */
	public static final Handler mainHandler = new Handler(
			Looper.getMainLooper());
	public final StatusCallback callback;
	public String apiUrl;
	public String apiKey;
	public String payload;
	public Context context;

	public ApiUploadTask(String apiUrl, String apiKey, String payload,
			StatusCallback callback, Context context) {
		this.apiUrl = apiUrl;
		this.apiKey = apiKey;
		this.payload = payload;
		this.callback = callback;
		this.context = context;
	}

	public void run() {
		try {
			if (!NetworkUtils.isNetworkAvailable(this.context)) {
				mainHandler.post(new ResultTask(this, 0));
				return;
			}

			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("X-APIKEY", this.apiKey);
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			OooO00o.OooOo0().OooO00o(this.apiUrl,
					this.payload.getBytes(), headers);
			mainHandler.post(new CallbackTask(this));
		} catch (Throwable e) {
			e.printStackTrace();
			mainHandler.post(new ResultTask(this, 1));
		}

	}
}
