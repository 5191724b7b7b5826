package com.torbedor.net;

/**
 * A channel that reports to the listeners set on it.
 */
public abstract class BaseHttpChannel extends AbsHttpChannel
{
	protected HttpEventListener mEventListener;
	protected OnHttpEventListener mOnEventListener;
	protected HttpListener mListener;

	public void setOnHttpEventListener(HttpEventListener listener)
	{
		mEventListener = listener;
	}

	public void setOnHttpEventListener(OnHttpEventListener listener)
	{
		mOnEventListener = listener;
	}

	public void setListener(HttpListener listener)
	{
		mListener = listener;
	}
}
