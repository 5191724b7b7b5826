package com.torbedor.net;

/**
 * Listener set with {@link HttpChannel#setListener}. Event 0 is an error (param is the message),
 * 5 a response (param is the body text).
 */
public interface HttpListener
{
	void onHttpEvent(HttpEvent event, int eventType, Object param);
}
