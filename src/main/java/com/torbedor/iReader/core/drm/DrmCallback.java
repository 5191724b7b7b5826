package com.torbedor.iReader.core.drm;

/**
 * The answer to a trusted-time request: the time token, or why there is none. Called on a
 * background thread.
 */
public interface DrmCallback
{
	void onComplete(String input);

	void onError(String errorMsg);
}
