/*
 * Stand-in for the native layout engine: the reader screen's side of the engine's events.
 */
package com.torbedor.iReader.JNI.ui;

public interface JNIEventCallback
{
	/** The page shown changed (turned, jumped or laid out again): draw it again. */
	void onJNIEventPageChanged(int chapterIndex, String position);
}
