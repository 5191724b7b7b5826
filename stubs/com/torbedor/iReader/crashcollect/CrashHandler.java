/*
 * Stand-in for the app's crash collector (crash reporting service): it records what it is given
 * and reports nothing.
 */
package com.torbedor.iReader.crashcollect;

import java.util.ArrayList;
import java.util.List;

public class CrashHandler
{
	private static final CrashHandler INSTANCE = new CrashHandler();

	/** tag and throwable of each custom crash, oldest first */
	public static final List<Object[]> RECORDED = new ArrayList<Object[]>();

	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	public static void throwCustomCrash(String tag, Throwable throwable)
	{
		synchronized (RECORDED)
		{
			RECORDED.add(new Object[] {tag, throwable});
		}
	}

	public static void throwCustomCrash(Throwable throwable)
	{
		throwCustomCrash(null, throwable);
	}
}
