package com.torbedor.net;

/**
 * The sender of an event passed to {@link OnHttpEventListener}.
 */
public interface HttpEventSource
{
	boolean isCanceled();
}
