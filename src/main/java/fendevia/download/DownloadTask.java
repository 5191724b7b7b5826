package fendevia.download;

/**
 * A download job run by a queue (request.BookShelfManager): started, paused, resumed or
 * cancelled, and telling its observer once how it ended.
 */
public abstract class DownloadTask
{
	protected DownloadObserver mObserver;
	private boolean mFinished;

	public void setObserver(DownloadObserver observer)
	{
		mObserver = observer;
	}

	public abstract String getTaskKey();

	public void start()
	{
		mFinished = false;
	}

	public void cancel()
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public boolean isFinished()
	{
		return mFinished;
	}

	/** Tells the observer once; later results are dropped. */
	protected void notifyResult(boolean isSuccess, Object resObj)
	{
		if (mFinished)
			return;
		mFinished = true;
		if (mObserver != null)
			mObserver.update(this, isSuccess, resObj);
	}
}
