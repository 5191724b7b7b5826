package com.torbedor.iReader.cache.glide;

import android.content.Context;

/**
 * Entry of the app's Glide 3 API; the work is done by com.bumptech.glide.
 */
public class Glide
{
	public static RequestManager with(Context context)
	{
		return new RequestManager(com.bumptech.glide.Glide.with(context));
	}
}
