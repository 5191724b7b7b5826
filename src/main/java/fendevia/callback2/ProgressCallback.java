/*
 * Callback reporting bytes written so far and a final finish signal.
 */
package fendevia.callback2;

/**
 * 简单进度回调
 */
public interface ProgressCallback {
    void onFinished();

    void onProgress(long bytesWritten);
}
