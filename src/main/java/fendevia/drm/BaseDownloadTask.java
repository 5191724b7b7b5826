package fendevia.drm;

import fendevia.download.DownloadTask;

/**
 * A book's download task: ends in onSuccess or onFailed, and is finished before its observer is
 * told.
 */
public abstract class BaseDownloadTask extends DownloadTask
{
	protected boolean mTaskFinished;

	protected abstract int getBookId();

	protected void finishTask()
	{
		mTaskFinished = true;
	}

	protected void onSuccess()
	{
		finishTask();
		notifyResult(true, null);
	}

	protected void onFailed()
	{
		finishTask();
		notifyResult(false, null);
	}

	/** Fails with the given reason. */
	protected void fail(Object reason)
	{
		finishTask();
		notifyResult(false, reason);
	}
}
