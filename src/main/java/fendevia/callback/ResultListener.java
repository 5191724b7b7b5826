/*
 * Callback reporting a single outcome: RESULT_OK (1) or RESULT_FAIL (2).
 */
package fendevia.callback;

public interface ResultListener {
	int RESULT_OK = 1;
	int RESULT_FAIL = 2;

	void onResult(int result);
}
