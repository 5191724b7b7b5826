package com.torbedor.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One form POST on a background thread; the outcome goes to the listener on the main thread.
 * A third-party host can be pointed at this machine with the setting "net.host.<host>" (a base URL).
 */
public class NetRequest
{
	private final NetEventListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public NetRequest(NetEventListener listener)
	{
		mListener = listener;
	}

	public void request(String url, Map<String, String> params)
	{
		requestWithHeader(url, Collections.<String, String>emptyMap(), params);
	}

	public void requestWithHeader(final String url, final Map<String, String> header, final Map<String, String> params)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int code = 0;
				String body = null;
				HttpURLConnection conn = null;
				try
				{
					URL u = new URL(url);
					String base = System.getProperty("net.host." + u.getHost());
					conn = (HttpURLConnection) new URL(base == null ? url : base + u.getFile()).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					for (Map.Entry<String, String> e : header.entrySet())
					{
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet())
					{
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
					}
					OutputStream out = conn.getOutputStream();
					try
					{
						out.write(form.toString().getBytes("UTF-8"));
					}
					finally
					{
						out.close();
					}
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream res = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					try
					{
						for (int n; in != null && (n = in.read(buf)) != -1; )
						{
							res.write(buf, 0, n);
						}
					}
					finally
					{
						if (in != null)
						{
							in.close();
						}
					}
					body = res.toString("UTF-8");
				}
				catch (Exception e)
				{
					code = code == 200 ? 0 : code;
					body = String.valueOf(e.getMessage());
				}
				finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				final int status = code;
				final String text = body;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (status == 200)
						{
							mListener.onHttpEvent(5, text);
						}
						else
						{
							mListener.onHttpEvent(11, new NetError(status, text));
						}
					}
				});
			}
		}).start();
	}
}
