package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches the server's trusted time (seconds) for the DRM check, on a background thread.
 */
public class DRMHelper
{
	private DrmCallback mCallback;

	public void setCallback(DrmCallback callback)
	{
		mCallback = callback;
	}

	public void requestTime()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String error;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL.URL_DRM_TIME).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream())
					{
						byte[] buf = new byte[1024];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
					}
					JSONObject json = new JSONObject(out.toString("UTF-8"));
					if (json.optInt("code", -1) == 0)
					{
						if (mCallback != null)
							mCallback.onComplete(json.optJSONObject("body").optString("time"));
						return;
					}
					error = json.optString("msg", "drm time refused");
				}
				catch (Exception e)
				{
					error = String.valueOf(e);
				}
				if (mCallback != null)
					mCallback.onError(error);
			}
		}, "DRMHelper").start();
	}
}
