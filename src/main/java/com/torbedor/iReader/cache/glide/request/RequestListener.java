package com.torbedor.iReader.cache.glide.request;

import com.torbedor.iReader.cache.glide.request.target.Target;

/**
 * Told when a load fails or ends. Returning true means the listener has handled it and the target
 * is left alone.
 */
public interface RequestListener<T, R>
{
	boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

	boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
