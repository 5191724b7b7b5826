/*
 * Callback reporting state changes: STATE_START (1) or STATE_END (2).
 */
package fendevia.callback;

public interface StateListener {
	int STATE_START = 1;
	int STATE_END = 2;

	void onStateChanged(int newState);
}
