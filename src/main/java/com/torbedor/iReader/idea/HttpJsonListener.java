package com.torbedor.iReader.idea;

/**
 * An {@link IHttpJsonEventListener} that does nothing on the request thread.
 */
public abstract class HttpJsonListener<T> implements IHttpJsonEventListener<T>
{
	@Override
	public HttpJsonResponse<T> onSuccessOnThread(HttpJsonResponse<T> response)
	{
		return response;
	}
}
