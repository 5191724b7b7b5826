/*
 * Posted by ApiUploadTask after a send that did not throw. It calls onSuccess on the task's
 * callback, which must be an OnDoneListener or the cast fails.
 */
package fendevia.report;

public class CallbackTask implements Runnable {
	public final ApiUploadTask task;

	public CallbackTask(ApiUploadTask task) {
		this.task = task;
	}

	public void run() {
		((OnDoneListener) this.task.callback).onSuccess();
	}
}
