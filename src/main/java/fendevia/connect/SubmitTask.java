/*
 * Runnable that hands its ConnectManager to ThreadPoolExecutorFactory at HIGH priority, so the
 * connect work runs on that pool.
 */
package fendevia.connect;

import anet.channel.thread.ThreadPoolExecutorFactory;

class SubmitTask implements Runnable {
	final ConnectManager task;

	SubmitTask(ConnectManager task) {
		this.task = task;
	}

	public void run() {
		ThreadPoolExecutorFactory.submitPriorityTask(this.task,
				ThreadPoolExecutorFactory.Priority.HIGH);
	}
}
