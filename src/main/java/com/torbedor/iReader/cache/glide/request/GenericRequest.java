package com.torbedor.iReader.cache.glide.request;

import com.bumptech.glide.request.Request;

/**
 * The Glide request that produced a resource.
 */
public class GenericRequest
{
	private final Request mRequest;

	public GenericRequest(Request request)
	{
		mRequest = request;
	}

	public Request getRequest()
	{
		return mRequest;
	}
}
