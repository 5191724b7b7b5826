package com.torbedor.iReader.cache.glide;

public class DrawableTypeRequest<T>
{
	private final com.bumptech.glide.DrawableTypeRequest<T> mRequest;

	DrawableTypeRequest(com.bumptech.glide.DrawableTypeRequest<T> request)
	{
		mRequest = request;
	}

	public GifRequestBuilder<T> asGif()
	{
		return new GifRequestBuilder<>(mRequest.asGif());
	}

	public BitmapRequestBuilder<T> asBitmap()
	{
		return new BitmapRequestBuilder<>(mRequest.asBitmap());
	}
}
