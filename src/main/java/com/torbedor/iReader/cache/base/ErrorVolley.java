package com.torbedor.iReader.cache.base;

/**
 * Why an image could not be loaded, with the cache key of the request.
 */
public class ErrorVolley extends Exception
{
	public String mCacheKey;

	public ErrorVolley(String cacheKey, Throwable cause)
	{
		super(cause);
		mCacheKey = cacheKey;
	}
}
