package com.torbedor.iReader.cache.glide;

import android.widget.ImageView;

import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.cache.glide.load.resource.gif.GifDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.RequestListener;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.Target;
import com.torbedor.iReader.cache.glide.signature.StringSignature;

public class GifRequestBuilder<T>
{
	private final com.bumptech.glide.GifRequestBuilder<T> mBuilder;

	GifRequestBuilder(com.bumptech.glide.GifRequestBuilder<T> builder)
	{
		mBuilder = builder;
	}

	public GifRequestBuilder<T> signature(StringSignature signature)
	{
		mBuilder.signature(signature);
		return this;
	}

	public GifRequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy)
	{
		mBuilder.diskCacheStrategy(strategy.toGlide());
		return this;
	}

	public GifRequestBuilder<T> priority(Priority priority)
	{
		mBuilder.priority(priority.mPriority);
		return this;
	}

	public GifRequestBuilder<T> crossFade()
	{
		mBuilder.crossFade();
		return this;
	}

	public GifRequestBuilder<T> listener(final RequestListener<? super T, GifDrawable> listener)
	{
		mBuilder.listener(new com.bumptech.glide.request.RequestListener<T, com.bumptech.glide.load.resource.gif.GifDrawable>()
		{
			@Override
			public boolean onException(Exception e, T model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
					boolean isFirstResource)
			{
				return listener.onException(e, model, wrap(target), isFirstResource);
			}

			@Override
			public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, T model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource)
			{
				return listener.onResourceReady(new GifDrawable(resource), model, wrap(target), isFromMemoryCache,
						isFirstResource);
			}
		});
		return this;
	}

	public void into(ImageView view)
	{
		mBuilder.into(view);
	}

	private static Target<GifDrawable> wrap(
			final com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target)
	{
		return new Target<GifDrawable>()
		{
			@Override
			public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation,
					GenericRequest request, boolean isFromMemoryCache)
			{
				target.onResourceReady(resource.getDrawable(), null);
			}
		};
	}
}
