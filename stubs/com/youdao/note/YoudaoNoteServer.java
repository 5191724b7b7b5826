package com.youdao.note;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the note service's open API (third party), on a loopback port: user/get.json and
 * note/create.json answer 200 for a token it was given and 500 {"error":207} for any other;
 * created notes are kept in {@link #notes}.
 */
public class YoudaoNoteServer
{
	public final List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
	private final Set<String> mTokens;
	private HttpServer mServer;

	public YoudaoNoteServer(Set<String> tokens)
	{
		mTokens = tokens;
	}

	/** Starts on a free port; returns its base URL. */
	public String start() throws Exception
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/yws/open/", this::serve);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void serve(HttpExchange ex) throws java.io.IOException
	{
		Map<String, String> form = parse(read(ex.getRequestBody()));
		String token = form.get("oauth_token");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.contains("oauth_token=\""))
		{
			int i = auth.indexOf("oauth_token=\"") + 13;
			token = auth.substring(i, auth.indexOf('"', i));
		}
		int status = 200;
		String body;
		if (token == null || !mTokens.contains(token))
		{
			status = 500;
			body = "{\"error\":207,\"message\":\"unauthorized\"}";
		}
		else if (ex.getRequestURI().getPath().endsWith("/note/create.json"))
		{
			synchronized (notes)
			{
				notes.add(form);
			}
			body = "{\"path\":\"/note/" + notes.size() + "\"}";
		}
		else
		{
			body = "{\"user\":\"" + token + "\"}";
		}
		byte[] out = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
		{
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws java.io.IOException
	{
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
