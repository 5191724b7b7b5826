package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A blocking form POST (method 1) or GET (method 0) of its parameters; run it off the main
 * thread.
 */
public class HttpRequest
{
	private final int           mMethod;
	private Map<String, String> mParams;

	public HttpRequest(int method)
	{
		mMethod = method;
	}

	public void setParams(Map<String, String> params)
	{
		mParams = params;
	}

	/** Throws when the server can't be reached. */
	public HttpResponse execute(String url) throws IOException
	{
		{
			StringBuilder form = new StringBuilder();
			if (mParams != null)
			{
				for (Map.Entry<String, String> e : mParams.entrySet())
				{
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			boolean post = mMethod == 1;
			HttpURLConnection conn = (HttpURLConnection) new URL(post || form.length() == 0 ? url
					: url + (url.contains("?") ? "&" : "?") + form).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (post)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(form.toString().getBytes("UTF-8"));
				}
			}
			HttpResponse response = new HttpResponse();
			response.statusCode = conn.getResponseCode();
			InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream stream = in)
			{
				if (stream != null)
				{
					byte[] buf = new byte[4096];
					int n;
					while ((n = stream.read(buf)) > 0)
						body.write(buf, 0, n);
				}
			}
			catch (IOException ex)
			{
				conn.disconnect();
				throw ex;
			}
			response.body = body.toString("UTF-8");
			return response;
		}
	}
}
