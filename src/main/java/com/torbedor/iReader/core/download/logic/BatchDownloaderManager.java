package com.torbedor.iReader.core.download.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * The running batch downloads (whole books, albums). Each download registers a stopper while it
 * runs; stopAllDownloads stops them all, as when the user logs out.
 */
public class BatchDownloaderManager
{
	private static final BatchDownloaderManager sInstance = new BatchDownloaderManager();

	private final List<Runnable> mStoppers = new ArrayList<>();

	public static BatchDownloaderManager instance()
	{
		return sInstance;
	}

	public synchronized void stopAllDownloads()
	{
		for (Runnable stopper : new ArrayList<>(mStoppers))
		{
			stopper.run();
		}
		mStoppers.clear();
	}
}
