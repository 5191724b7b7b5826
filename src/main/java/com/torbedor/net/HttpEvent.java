package com.torbedor.net;

/**
 * An object that raises HTTP events, with the event codes it sends to its listeners.
 */
public interface HttpEvent
{
	int EVENT_ON_ERROR = 0;
	int EVENT_ON_RESPONSE = 5;
}
