package com.torbedor.iReader.cache.glide;

import android.net.Uri;

public class RequestManager
{
	private final com.bumptech.glide.RequestManager mManager;

	RequestManager(com.bumptech.glide.RequestManager manager)
	{
		mManager = manager;
	}

	public DrawableTypeRequest<Uri> load(Uri uri)
	{
		return new DrawableTypeRequest<>(mManager.load(uri));
	}

	public DrawableTypeRequest<String> load(String url)
	{
		return new DrawableTypeRequest<>(mManager.load(url));
	}
}
