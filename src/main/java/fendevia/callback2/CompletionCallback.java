/*
 * Callback with a single no-argument signal that some work finished.
 */
package fendevia.callback2;

/**
 * 简单完成回调
 */
public interface CompletionCallback {
    void onComplete();
}
