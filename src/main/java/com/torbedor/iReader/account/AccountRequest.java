package com.torbedor.iReader.account;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One POST of form fields to an account path of the app server, on a thread of its own. The answer
 * is {"code":0,"msg":"","body":{}}; the listener hears it on the main thread.
 */
public class AccountRequest
{
	public static final String PATH_LOGIN = "/account/login";
	public static final String PATH_PCODE = "/account/pcode";
	public static final String PATH_PWD   = "/account/password";
	public static final String PATH_INFO  = "/account/info";
	public static final String PATH_PHONE = "/account/phone";

	/** code passed to onFail when the server could not be reached or answered no json */
	public static final int    CODE_NET_ERROR = -1;

	public interface Listener
	{
		void onSuccess(JSONObject body);

		void onFail(int code, String msg);
	}

	public static void post(final String path, final Map<String, String> params, final Listener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int code = CODE_NET_ERROR;
				String msg = "";
				JSONObject body = null;
				try
				{
					JSONObject json = new JSONObject(request(URL.URL_BASE_PHP + path, params));
					code = json.optInt("code", CODE_NET_ERROR);
					msg = json.optString("msg");
					body = json.optJSONObject("body");
					if (body == null)
					{
						body = new JSONObject();
					}
				}
				catch (Exception e)
				{
					code = CODE_NET_ERROR;
				}
				final int fCode = code;
				final String fMsg = msg;
				final JSONObject fBody = body;
				IreaderApplication.getInstance().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (fCode == 0)
						{
							listener.onSuccess(fBody);
						}
						else
						{
							listener.onFail(fCode, fMsg);
						}
					}
				});
			}
		}).start();
	}

	private static String request(String url, Map<String, String> params) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			if (form.length() > 0)
			{
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
			    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
			{
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}
}
