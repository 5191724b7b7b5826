package com.torbedor.iReader.app;

/**
 * Told when the app as a whole goes to the foreground or the background.
 */
public interface AppStateListener
{
	void onForeground();

	void onBackground();
}
