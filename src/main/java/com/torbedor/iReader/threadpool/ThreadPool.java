package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool. Threads are daemons and idle ones time out.
 */
public class ThreadPool
{
	private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

	private static final ExecutorService sExecutor;

	static
	{
		final AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
				{
					@Override
					public Thread newThread(Runnable r)
					{
						Thread thread = new Thread(r, "ireader-pool-" + count.incrementAndGet());
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		sExecutor = executor;
	}

	public static void execute(Runnable runnable)
	{
		if (runnable != null)
		{
			sExecutor.execute(runnable);
		}
	}

	static Future<?> submit(Runnable runnable)
	{
		return sExecutor.submit(runnable);
	}
}
