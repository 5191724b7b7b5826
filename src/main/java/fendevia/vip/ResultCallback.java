/*
 * Callback interface that receives either a typed result or an integer failure code with a
 * message.
 */
package fendevia.vip;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onFailed(int code, String msg);
}
