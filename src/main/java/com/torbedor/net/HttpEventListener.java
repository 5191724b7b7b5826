package com.torbedor.net;

/**
 * Listener of a channel's events: 0 error (the message), 5 response (the body text).
 * Implementations override the one form whose channel type they want; the channel calls the
 * most specific form and each form passes the call on to the next wider one.
 */
public interface HttpEventListener
{
	default void onHttpEvent(HttpChannel channel, int eventType, Object param)
	{
		onHttpEvent((HttpChannel2) channel, eventType, param);
	}

	default void onHttpEvent(HttpChannel2 channel, int eventType, Object param)
	{
		onHttpEvent((BaseHttpChannel) channel, eventType, param);
	}

	default void onHttpEvent(BaseHttpChannel channel, int eventType, Object param)
	{
		onHttpEvent((AbsHttpChannel) channel, eventType, param);
	}

	default void onHttpEvent(AbsHttpChannel channel, int eventType, Object param)
	{
	}
}
