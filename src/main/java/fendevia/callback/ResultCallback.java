/*
 * Callback that hands back an untyped result object with an integer result code.
 */
package fendevia.callback;

public interface ResultCallback {
    void onResult(Object object,int resCode);
}
