package com.torbedor.iReader.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of one launch on one thread, each with the time it was marked.
 */
public class ClodLaunchTrace
{
	public static final Companion Companion = new Companion();

	private static final ThreadLocal<ClodLaunchTrace> sThreadLocal = new ThreadLocal<>();

	private final List<String> mSteps = new ArrayList<>();

	public static final class Companion
	{
		private Companion()
		{
		}

		public ThreadLocal<ClodLaunchTrace> getThreadLocal()
		{
			return sThreadLocal;
		}
	}

	public void mark(String step)
	{
		mSteps.add(step + "@" + System.currentTimeMillis());
	}

	public List<String> getSteps()
	{
		return mSteps;
	}
}
