package com.torbedor.net;

/**
 * A channel that can be stopped while its request runs.
 */
public abstract class HttpChannel2 extends BaseHttpChannel
{
	public void abort()
	{
		cancel();
	}
}
