package com.torbedor.iReader.cache.glide.request.target;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;

/**
 * Receives a loaded resource.
 */
public interface Target<R>
{
	void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation, GenericRequest request,
			boolean isFromMemoryCache);
}
