package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.APP;

/**
 * Reloads the shelf when it comes back into view, so changes made while it was hidden show.
 */
public class ShelfRefreshManager
{
	private static final ShelfRefreshManager sInstance = new ShelfRefreshManager();

	private boolean mPaused;

	public static ShelfRefreshManager getInstance()
	{
		return sInstance;
	}

	public synchronized void pause()
	{
		mPaused = true;
	}

	public synchronized void resume()
	{
		if (mPaused)
		{
			mPaused = false;
			APP.sendEmptyMessage(BookshelfManager.MSG_SHELF_REFRESH);
		}
	}

	public void onShelfPause()
	{
		pause();
	}

	public void onShelfResume()
	{
		resume();
	}
}
