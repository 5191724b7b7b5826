package com.torbedor.iReader.setting.ui;

import android.os.Handler;

import java.io.File;

/**
 * Deletes everything under a folder, keeping the folder, then sends message 900 to the handler.
 */
public class CacheCleanTask extends Thread
{
	public static final int MSG_CLEAN_DONE = 900;

	private final Handler mHandler;
	private final String mDir;

	public CacheCleanTask(Handler handler, String dir)
	{
		mHandler = handler;
		mDir = dir;
	}

	public void execute()
	{
		start();
	}

	@Override
	public void run()
	{
		File[] files = new File(mDir).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				delete(file);
			}
		}
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(MSG_CLEAN_DONE);
		}
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}
}
