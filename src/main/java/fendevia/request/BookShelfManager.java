package fendevia.request;

import java.util.LinkedHashMap;
import java.util.Map;

import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;

/**
 * The queue of the reader's requests (chapter tokens, resources): one running task per key; a
 * task whose key is already running is dropped.
 */
public class BookShelfManager
{
	private static BookShelfManager instance;

	private final Map<String, DownloadTask> mRunning = new LinkedHashMap<String, DownloadTask>();

	public static synchronized BookShelfManager getInstance()
	{
		if (instance == null)
			instance = new BookShelfManager();
		return instance;
	}

	public void execute(final DownloadTask task, final DownloadObserver observer)
	{
		final String key = task.getTaskKey();
		synchronized (mRunning)
		{
			if (mRunning.containsKey(key))
				return;
			mRunning.put(key, task);
		}
		task.setObserver(new DownloadObserver()
		{
			@Override
			public void update(DownloadTask t, boolean isSuccess, Object resObj)
			{
				synchronized (mRunning)
				{
					mRunning.remove(key);
				}
				if (observer != null)
					observer.update(t, isSuccess, resObj);
			}
		});
		task.start();
	}

	public void addTask(DownloadTask task, DownloadObserver observer)
	{
		execute(task, observer);
	}

	public boolean isRunning(String key)
	{
		synchronized (mRunning)
		{
			return mRunning.containsKey(key);
		}
	}
}
