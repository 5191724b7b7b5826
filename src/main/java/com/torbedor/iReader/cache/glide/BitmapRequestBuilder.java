package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.Target;

public class BitmapRequestBuilder<T>
{
	private final com.bumptech.glide.BitmapRequestBuilder<T, Bitmap> mBuilder;

	BitmapRequestBuilder(com.bumptech.glide.BitmapRequestBuilder<T, Bitmap> builder)
	{
		mBuilder = builder;
	}

	/**
	 * Loads at the image's own size and hands the bitmap to target.
	 */
	public void into(final Target<Bitmap> target)
	{
		mBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
		{
			@Override
			public void onResourceReady(Bitmap resource,
					final com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation)
			{
				GlideAnimation<Bitmap> anim = animation == null ? null : new GlideAnimation<Bitmap>()
				{
					@Override
					public boolean animate(Bitmap current, ViewAdapter adapter)
					{
						return animation.animate(current, adapter);
					}
				};
				target.onResourceReady(resource, anim, new GenericRequest(getRequest()), false);
			}
		});
	}
}
