package com.torbedor.iReader.cache.glide.load.engine;

public enum DiskCacheStrategy
{
	ALL(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL),
	NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE),
	SOURCE(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE),
	RESULT(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);

	private final com.bumptech.glide.load.engine.DiskCacheStrategy mStrategy;

	DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy)
	{
		mStrategy = strategy;
	}

	public com.bumptech.glide.load.engine.DiskCacheStrategy toGlide()
	{
		return mStrategy;
	}
}
