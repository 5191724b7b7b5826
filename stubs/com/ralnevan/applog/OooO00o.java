package com.ralnevan.applog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's network client (third party): POSTs the body with the given
 * headers to the URL and answers the response body; throws on a non-2xx answer.
 */
public class OooO00o
{
	private static final OooO00o INSTANCE = new OooO00o();

	public static OooO00o OooOo0()
	{
		return INSTANCE;
	}

	public String OooO00o(String url, byte[] body, Map<String, String> headers) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		for (Map.Entry<String, String> h : headers.entrySet())
		{
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(body);
		}
		int code = conn.getResponseCode();
		if (code / 100 != 2)
		{
			throw new java.io.IOException("HTTP " + code);
		}
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream())
		{
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; )
			{
				res.write(buf, 0, n);
			}
		}
		return res.toString("UTF-8");
	}
}
