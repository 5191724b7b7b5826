package com.torbedor.iReader.idea;

import com.torbedor.net.HttpEventListener;

/**
 * Listener of an {@link HttpJsonChannel}. onSuccessOnThread runs on the request thread before
 * onSuccess; onSuccess and onFail run on the main thread. The raw channel events also arrive
 * through the onHttpEvent forms.
 */
public interface IHttpJsonEventListener<T> extends HttpEventListener
{
	void onSuccess(HttpJsonResponse<T> response);

	HttpJsonResponse<T> onSuccessOnThread(HttpJsonResponse<T> response);

	void onFail(int code, String msg);
}
