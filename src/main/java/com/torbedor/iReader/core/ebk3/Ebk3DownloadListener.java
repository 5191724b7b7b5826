package com.torbedor.iReader.core.ebk3;

/**
 * Told after each chapter of a chapter download, and with success once all are done.
 */
public interface Ebk3DownloadListener
{
	void onEventProgress(Ebk3Progress event, boolean success);
}
