package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Images by cache key: from memory at once, else loaded from the url (see ImageLoader) with the
 * answer on the main thread.
 */
public class VolleyLoader
{
	private static final VolleyLoader sInstance = new VolleyLoader();

	private final ImageLoader mImageLoader = new ImageLoader();

	public static VolleyLoader getInstance()
	{
		return sInstance;
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	public Bitmap getCachedBitmap(String cacheKey)
	{
		return mImageLoader.getCached(cacheKey);
	}

	/**
	 * A drawable resource as a Bitmap, kept in the memory cache. Null if it is not a bitmap.
	 */
	public Bitmap get(Context context, int resId)
	{
		String key = "res://" + resId;
		Bitmap bitmap = mImageLoader.getCached(key);
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			mImageLoader.put(key, bitmap);
		}
		return bitmap;
	}

	public void get(String url, String cacheKey, ImageListener listener)
	{
		get(url, cacheKey, listener, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A cached bitmap is answered at once (isImmediate true); otherwise the loaded one later.
	 */
	public void get(final String url, final String cacheKey, final ImageListener listener, Bitmap.Config config)
	{
		Bitmap cached = mImageLoader.getCached(cacheKey);
		if (cached != null)
		{
			listener.onResponse(new ImageContainer(cached, cacheKey), true);
			return;
		}
		mImageLoader.load(url, cacheKey, 0, 0, config, new ImageLoader.Callback()
		{
			@Override
			public void onLoaded(Bitmap bitmap)
			{
				listener.onResponse(new ImageContainer(bitmap, cacheKey), false);
			}

			@Override
			public void onFailed(Exception e)
			{
				listener.onErrorResponse(new ErrorVolley(cacheKey, e));
			}
		});
	}
}
