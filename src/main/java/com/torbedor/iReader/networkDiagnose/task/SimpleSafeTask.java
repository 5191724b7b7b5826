package com.torbedor.iReader.networkDiagnose.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work on a thread of its own whose result, or exception, comes back on the main thread. A
 * cancelled task reports nothing.
 */
public abstract class SimpleSafeTask<T> {

    private volatile boolean mCancelled;
    private Thread mThread;

    protected abstract T doInBackgroundSafely() throws Exception;

    protected abstract void onPostExecuteSafely(T result, Exception e) throws Exception;

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = doInBackgroundSafely();
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Exception err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCancelled) {
                            return;
                        }
                        try {
                            onPostExecuteSafely(r, err);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }, "SimpleSafeTask");
        mThread.start();
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void cancel(boolean interrupt) {
        mCancelled = true;
        if (interrupt && mThread != null) {
            mThread.interrupt();
        }
    }
}
