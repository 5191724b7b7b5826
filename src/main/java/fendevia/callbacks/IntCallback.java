/*
 * Callback that receives one integer result code, with two named mode constants.
 */
package fendevia.callbacks;

public interface IntCallback {
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;

    void onResult(int code);
}
