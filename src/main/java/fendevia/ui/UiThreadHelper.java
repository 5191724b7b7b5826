package fendevia.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UiThreadHelper {

    /**
     * Runs the task on the main thread: at once when called there, else posted to it (through the
     * activity when there is one).
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
