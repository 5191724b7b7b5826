package com.torbedor.iReader.cache.glide.load.resource.gif;

/**
 * A loaded gif; the drawable itself is Glide's.
 */
public class GifDrawable
{
	private final com.bumptech.glide.load.resource.gif.GifDrawable mDrawable;

	public GifDrawable(com.bumptech.glide.load.resource.gif.GifDrawable drawable)
	{
		mDrawable = drawable;
	}

	public com.bumptech.glide.load.resource.gif.GifDrawable getDrawable()
	{
		return mDrawable;
	}
}
