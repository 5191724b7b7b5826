package fendevia.binding;

/**
 * The answer of a one-shot service bind: the service's text, or the error.
 */
public interface ServiceResultListener
{
    void onResult(String tag, String result);

    void onError(String tag, Exception e);
}
