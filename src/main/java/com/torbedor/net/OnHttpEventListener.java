package com.torbedor.net;

/**
 * Listener of a channel's events: 0 error (the message), 5 response (the body text).
 * Implementations override the one form they want; each form passes the call on to the next.
 */
public interface OnHttpEventListener
{
	default void onHttpEvent(BaseHttpChannel channel, int eventType, Object param)
	{
		onHttpEvent((HttpTask) channel, eventType, param);
	}

	default void onHttpEvent(HttpTask task, int eventType, Object param)
	{
		onHttpEvent((HttpEventSource) task, eventType, param);
	}

	default void onHttpEvent(HttpEventSource source, int eventType, Object param)
	{
		onHttpEvent(eventType, param);
	}

	default void onHttpEvent(int eventType, Object param)
	{
	}
}
