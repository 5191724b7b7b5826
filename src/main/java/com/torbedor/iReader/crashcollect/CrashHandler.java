package com.torbedor.iReader.crashcollect;

import com.torbedor.iReader.tools.LOG;

/**
 * The app's crash collector: logs caught exceptions that are reported as custom crashes, and
 * keeps background threads that may die quietly out of the crash report.
 */
public class CrashHandler
{
	private static final CrashHandler INSTANCE = new CrashHandler();

	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	/** A crash in this thread ends the thread only, not the app. */
	public void wrapIgnoreThread(Thread thread)
	{
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				LOG.e(e);
			}
		});
	}

	public static void throwCustomCrash(Throwable e)
	{
		LOG.e(e);
	}

	public static void throwCustomCrash(String tag, Throwable e)
	{
		LOG.e(tag, e);
	}
}
