package com.torbedor.net;

/**
 * Root of the channel classes: holds the cancelled state.
 */
public abstract class AbsHttpChannel implements HttpEventSource, HttpTask, HttpEvent
{
	protected volatile boolean mCanceled;

	public void cancel()
	{
		mCanceled = true;
	}

	public boolean isCanceled()
	{
		return mCanceled;
	}
}
