/*
 * Stand-in for the Wi-Fi transfer server: the other device (a computer or reader on the same
 * network) that the app's Wi-Fi send mode uploads books to. Here it runs on this machine, bound to
 * 127.0.0.1, on the port of the "wifi.transfer.port" setting (0 or unset: a free port), and keeps
 * the books it receives in a folder.
 *
 * GET  /books              its books: [{"name","size"}]
 * GET  /types              the book types it takes: ["TXT", ...]
 * POST /upload?name=<file>  the file's bytes; 200 {"code":0}, or 400/415 {"code","msg"} for a bad
 *                          name or a type it does not take.
 */
package com.torbedor.wifitransfer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class WifiTransferServer
{
	public static final List<String> DEFAULT_TYPES = Arrays.asList("TXT", "EPUB", "UMD", "PDF", "EBK2", "EBK3");

	private final File         mFolder;
	private final List<String> mTypes;
	private HttpServer         mServer;

	public WifiTransferServer(File folder, List<String> types)
	{
		mFolder = folder;
		mTypes = types;
		mFolder.mkdirs();
	}

	public void start() throws IOException
	{
		int port = Integer.parseInt(System.getProperty("wifi.transfer.port", "0"));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public File getFolder()
	{
		return mFolder;
	}

	/** The device goes away: open connections are dropped. */
	public void stop()
	{
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			if ("/books".equals(path))
			{
				JsonArray books = new JsonArray();
				File[] files = mFolder.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
				{
					if (files[i].getName().endsWith(".part")) continue;
					JsonObject book = new JsonObject();
					book.addProperty("name", files[i].getName());
					book.addProperty("size", files[i].length());
					books.add(book);
				}
				answer(exchange, 200, books.toString());
			}
			else if ("/types".equals(path))
			{
				answer(exchange, 200, new Gson().toJson(mTypes));
			}
			else if ("/upload".equals(path) && "POST".equals(exchange.getRequestMethod()))
			{
				upload(exchange);
			}
			else
			{
				answer(exchange, 404, error(404, "not found"));
			}
		}
		catch (Exception e)
		{
			answer(exchange, 500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private void upload(HttpExchange exchange) throws Exception
	{
		String name = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			if (pair.startsWith("name="))
			{
				name = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
		{
			answer(exchange, 400, error(400, "bad file name"));
			return;
		}
		int dot = name.lastIndexOf('.');
		if (dot < 0 || !mTypes.contains(name.substring(dot + 1).toUpperCase()))
		{
			answer(exchange, 415, error(415, "unsupported type"));
			return;
		}
		File part = new File(mFolder, name + ".part");
		try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(part))
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
		}
		File book = new File(mFolder, name);
		book.delete();
		if (!part.renameTo(book))
		{
			answer(exchange, 500, error(500, "cannot save"));
			return;
		}
		answer(exchange, 200, "{\"code\":0}");
	}

	private static String error(int code, String msg)
	{
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("msg", msg);
		return error.toString();
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** Runs it on its own: main(folder [port]). */
	public static void main(String[] args) throws IOException
	{
		if (args.length > 1)
		{
			System.setProperty("wifi.transfer.port", args[1]);
		}
		WifiTransferServer server = new WifiTransferServer(new File(args[0]), DEFAULT_TYPES);
		server.start();
		System.out.println("Wi-Fi transfer server at " + server.getUrl());
	}
}
