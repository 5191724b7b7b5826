package com.torbedor.iReader.Platform.msg.channel;

/**
 * The channel that brings server messages to the app while it is in front; it is paused while the
 * app is in the background.
 */
public class MessageChannel
{
	private static final MessageChannel sInstance = new MessageChannel();

	private volatile boolean mPaused;

	public static MessageChannel getInstance()
	{
		return sInstance;
	}

	public void pause()
	{
		mPaused = true;
	}

	public void resume()
	{
		mPaused = false;
	}

	public boolean isPaused()
	{
		return mPaused;
	}
}
