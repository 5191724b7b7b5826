package com.torbedor.iReader.cache.glide.request.animation;

public interface GlideAnimation<R> extends com.bumptech.glide.request.animation.GlideAnimation<R>
{
}
