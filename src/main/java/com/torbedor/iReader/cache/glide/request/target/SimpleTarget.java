package com.torbedor.iReader.cache.glide.request.target;

/**
 * A Target without a view, loaded at the resource's own size.
 */
public abstract class SimpleTarget<Z> implements Target<Z>
{
}
