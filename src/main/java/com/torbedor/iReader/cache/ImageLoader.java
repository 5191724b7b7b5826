package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads Bitmaps from http(s) URLs or file paths on worker threads and keeps them in an in-memory
 * LRU cache (an eighth of the heap). A cache key that is a file path is also the disk copy of a
 * downloaded image.
 */
public class ImageLoader
{
	public interface Callback
	{
		void onLoaded(Bitmap bitmap);

		void onFailed(Exception e);
	}

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService          mExecutor = Executors.newFixedThreadPool(3);

	public ImageLoader()
	{
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(size)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return value.getByteCount();
			}
		};
	}

	public Bitmap getCached(String key)
	{
		if (key == null)
		{
			return null;
		}
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null && bitmap.isRecycled())
		{
			mCache.remove(key);
			return null;
		}
		return bitmap;
	}

	public void put(String key, Bitmap bitmap)
	{
		if (key != null && bitmap != null)
		{
			mCache.put(key, bitmap);
		}
	}

	public void onLowMemory()
	{
		mCache.evictAll();
	}

	/**
	 * Loads url (or, when it exists, the file cacheKey) scaled down to fit maxWidth x maxHeight (0:
	 * no limit), caches it under cacheKey and calls back on the main thread.
	 */
	public void load(final String url, final String cacheKey, final int maxWidth, final int maxHeight,
			final Bitmap.Config config, final Callback callback)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = null;
				Exception error = null;
				try
				{
					bitmap = decode(readBytes(url, cacheKey), maxWidth, maxHeight, config);
					if (bitmap == null)
					{
						error = new Exception("cannot decode " + url);
					}
				}
				catch (Exception e)
				{
					error = e;
				}
				put(cacheKey, bitmap);
				final Bitmap result = bitmap;
				final Exception fError = error;
				IreaderApplication.getInstance().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (result != null)
						{
							callback.onLoaded(result);
						}
						else
						{
							callback.onFailed(fError);
						}
					}
				});
			}
		});
	}

	private static byte[] readBytes(String url, String cacheKey) throws Exception
	{
		boolean keyIsFile = cacheKey != null && cacheKey.startsWith("/");
		if (keyIsFile && new File(cacheKey).isFile())
		{
			return readStream(new java.io.FileInputStream(cacheKey));
		}
		if (url == null)
		{
			throw new Exception("no url");
		}
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			String path = url.startsWith("file://") ? url.substring(7) : url;
			return readStream(new java.io.FileInputStream(path));
		}
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		byte[] data;
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() / 100 != 2)
			{
				throw new Exception("http " + conn.getResponseCode() + " " + url);
			}
			data = readStream(conn.getInputStream());
		}
		finally
		{
			conn.disconnect();
		}
		if (keyIsFile)
		{
			File file = new File(cacheKey);
			File parent = file.getParentFile();
			if (parent != null)
			{
				parent.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
		}
		return data;
	}

	private static byte[] readStream(InputStream in) throws Exception
	{
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
			{
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static Bitmap decode(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
		if (maxWidth > 0 || maxHeight > 0)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while ((maxWidth <= 0 || opts.outWidth / (sample * 2) >= maxWidth)
					&& (maxHeight <= 0 || opts.outHeight / (sample * 2) >= maxHeight))
			{
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
