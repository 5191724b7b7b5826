package com.torbedor.iReader.app;

import com.torbedor.iReader.threadpool.ThreadPool;

/**
 * Runs one task off the main thread, on the app's thread pool.
 */
public class TaskRunner
{
	private final Runnable mTask;

	public TaskRunner(Runnable task)
	{
		mTask = task;
	}

	public void execute()
	{
		ThreadPool.execute(mTask);
	}
}
