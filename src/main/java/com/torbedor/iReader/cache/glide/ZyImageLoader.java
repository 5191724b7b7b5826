package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.ImageLoader;
import com.torbedor.iReader.cache.VolleyLoader;

/**
 * Loads an image by url, scaled to fit a size, through the shared memory cache of VolleyLoader.
 */
public class ZyImageLoader
{
	private static final ZyImageLoader sInstance = new ZyImageLoader();

	public static ZyImageLoader getInstance()
	{
		return sInstance;
	}

	public void get(String url, ZyImageLoaderListener listener, int maxWidth, int maxHeight)
	{
		get(url, listener, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
	}

	public void get(final String url, final ZyImageLoaderListener listener, int maxWidth, int maxHeight,
			Bitmap.Config config)
	{
		ImageLoader loader = VolleyLoader.getInstance().getImageLoader();
		String key = url + "#" + maxWidth + "x" + maxHeight;
		Bitmap cached = loader.getCached(key);
		if (cached != null)
		{
			listener.onResponse(cached, url, true);
			return;
		}
		loader.load(url, key, maxWidth, maxHeight, config, new ImageLoader.Callback()
		{
			@Override
			public void onLoaded(Bitmap bitmap)
			{
				listener.onResponse(bitmap, url, false);
			}

			@Override
			public void onFailed(Exception e)
			{
				listener.onError(e, url, null);
			}
		});
	}
}
