package com.torbedor.net;

/**
 * A running request, as seen by an {@link OnHttpEventListener}.
 */
public interface HttpTask
{
	void cancel();
}
