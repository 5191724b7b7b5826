package com.torbedor.iReader.threadpool;

import java.util.concurrent.Future;

/**
 * Entry points for running work on the shared pool.
 */
public class ThreadPoolHelper
{
	public static void execute(Runnable runnable)
	{
		ThreadPool.execute(runnable);
	}

	public static Future<?> submit(Runnable runnable)
	{
		return ThreadPool.submit(runnable);
	}

	public static void post(Runnable runnable)
	{
		ThreadPool.execute(runnable);
	}
}
