package com.torbedor.net;

/**
 * NetRequest's events: 5 with the response body, 11 with a NetError.
 */
public interface NetEventListener
{
	void onHttpEvent(int msgType, Object obj);
}
