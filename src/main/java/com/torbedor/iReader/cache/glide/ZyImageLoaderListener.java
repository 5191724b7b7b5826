package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener
{
	void onResponse(Bitmap bitmap, String url, boolean isImmediate);

	void onError(Exception e, String url, Drawable errorDrawable);
}
