/*
 * Callback that receives a single string message through one method.
 */
package fendevia.callbacks;

public interface StringCallback {
    void onMessage(String logger);
}
