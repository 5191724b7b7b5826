package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fendevia.history.ReadHistoryManager;

/**
 * Reads and deletes history entries off the main thread; the answers come back on it.
 */
public class ReadHistoryFetcher
{
	public interface OnFetchListener
	{
		void onSearchFinish(String keyword, List<ReadHistoryModel> data);

		void onDelFinish(Set<ReadHistoryModel> deleted);
	}

	private final OnFetchListener mListener;

	public ReadHistoryFetcher(OnFetchListener listener)
	{
		mListener = listener;
	}

	public void search(final String keyword)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final List<ReadHistoryModel> data = ReadHistoryManager.getInstance().search(keyword);
				IreaderApplication.getInstance().getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						mListener.onSearchFinish(keyword, data);
					}
				});
			}
		}).start();
	}

	public void delete(Set<ReadHistoryModel> models)
	{
		final Set<ReadHistoryModel> deleted = new HashSet<>(models);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ReadHistoryManager.getInstance().delete(deleted);
				IreaderApplication.getInstance().getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						mListener.onDelFinish(deleted);
					}
				});
			}
		}).start();
	}
}
