/*
 * Stand-in for the app's backend server (the host behind app.URL), for tests and local runs.
 *
 * Data folder: one file per collection, "<collection>.json", holding a JSON array of records
 * (objects). All files are loaded at start; a write request changes the records in memory and
 * saves that collection's file again. Records with a "usr" field belong to that user and are
 * only seen by requests whose "usr" parameter matches; records without one are shared.
 *
 * Requests: GET query and POST form body are merged into one parameter map (the first value of
 * a name wins; empty pieces such as "?&a=1" are skipped). Answers are JSON:
 * {"code":0,"msg":"","body":...}; an unknown path answers 404 with {"code":404,"msg":"not found"}.
 * Other files of the data folder (pictures) are served as they are under /files/NAME (fileUrl).
 *
 * Endpoints live in a router (path -> Handler); other code adds its own with register(...), and
 * can use listHandler / addHandler / removeHandler for plain collections.
 * Built in: /api/search/keys (collection search_keys: {"word"});
 * /api/mine/info is ListenEndpoints' (VIP only from its stored records).
 */
package com.torbedor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer
{
	/** One endpoint: returns the answer's body, or throws ApiException for a non-zero code. */
	public interface Handler
	{
		JsonElement handle(Request request) throws Exception;
	}

	/** An endpoint that answers a web page (text/html) rather than JSON. */
	public interface PageHandler extends Handler
	{
		String page(Request request) throws Exception;

		@Override
		default JsonElement handle(Request request) throws Exception
		{
			return new JsonPrimitive(page(request));
		}
	}

	/**
	 * A handler whose answer stands on its own: a JSON object's fields go beside code and msg
	 * (no body), a string is sent as the whole answer (a file's text).
	 */
	public interface RawHandler extends Handler
	{
	}

	public static class Request
	{
		public final String path;
		public final Map<String, String> params;
		public final String usr;
		/** The POST body as sent; null for GET. */
		public byte[] body;

		Request(String path, Map<String, String> params)
		{
			this.path = path;
			this.params = params;
			String u = params.get("usr");
			this.usr = u == null ? "" : u;
		}

		public String param(String name, String def)
		{
			String v = params.get(name);
			return v == null ? def : v;
		}

		public int intParam(String name, int def)
		{
			try
			{
				return Integer.parseInt(params.get(name));
			} catch (Exception e)
			{
				return def;
			}
		}
	}

	public static class ApiException extends Exception
	{
		public final int code;

		public ApiException(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	/** A file that is not there: answered with HTTP 404, as a file server answers it. */
	public static class FileNotFound extends ApiException
	{
		public FileNotFound(String msg)
		{
			super(404, msg);
		}
	}

	/** Parameters that are about the request itself, never record fields. */
	private static final Set<String> META = new java.util.HashSet<String>(java.util.Arrays.asList(
			"usr", "timestamp", "sign", "page", "size"));

	private static final String FILES = "/files/";

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Map<String, Handler> mRoutes = new ConcurrentHashMap<String, Handler>();
	private final ConcurrentHashMap<String, JsonArray> mCollections = new ConcurrentHashMap<String, JsonArray>();
	private File mDataDir;
	private HttpServer mServer;

	public BackendServer()
	{
		GameSdkEndpoints.register(this);
		HelperEndpoints.register(this);
		CloudEndpoints.register(this);
		IdeaEndpoints.register(this);
		ReaderEndpoints.register(this);
		OrderEndpoints.register(this);
		ReminderEndpoints.register(this);
		GameAdEndpoints.register(this);
		ApmEndpoints.register(this);
		register("/api/search/keys", new Handler()
		{
			@Override
			public JsonElement handle(Request request)
			{
				JsonArray words = new JsonArray();
				for (JsonObject o : visible("search_keys", request))
				{
					words.add(o.get("word"));
				}
				JsonObject body = new JsonObject();
				body.add("keywords", words);
				return body;
			}
		});
		PushEndpoints.register(this);
		LogEndpoints.register(this);
		TaskTraceEndpoints.register(this);
		DeviceEndpoints.register(this);
		CrashEndpoints.register(this);
		ShelfEndpoints.register(this);
		MineEndpoints.register(this);
		AccountEndpoints.register(this);
		ListenEndpoints.register(this);
		DownloadEndpoints.register(this);
		MessageEndpoints.register(this);
		MenuEndpoints.register(this);
		TtsPlayerEndpoints.register(this);
		QuitReadEndpoints.register(this);
	}

	public void register(String path, Handler handler)
	{
		mRoutes.put(path, handler);
	}

	public synchronized void start(File dataDir, int port) throws IOException
	{
		mDataDir = dataDir;
		mDataDir.mkdirs();
		File[] files = mDataDir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.getName().endsWith(".json"))
				{
					String name = f.getName().substring(0, f.getName().length() - 5);
					String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
					mCollections.put(name, JsonParser.parseString(text).getAsJsonArray());
				}
			}
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	/** The whole address of a file of the data folder on this server. */
	public String fileUrl(String name)
	{
		return "http://127.0.0.1:" + getPort() + FILES + name;
	}

	public File getDataDir()
	{
		return mDataDir;
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	public synchronized void stop()
	{
		if (mServer != null)
		{
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The stored records of a collection (created empty when missing). Lock it while changing. */
	public JsonArray collection(String name)
	{
		JsonArray a = mCollections.get(name);
		if (a == null)
		{
			a = new JsonArray();
			JsonArray old = mCollections.putIfAbsent(name, a);
			if (old != null)
			{
				a = old;
			}
		}
		return a;
	}

	/** Writes a collection back to its file. */
	public void save(String name) throws IOException
	{
		JsonArray a = collection(name);
		String text;
		synchronized (a)
		{
			text = GSON.toJson(a);
		}
		Files.write(new File(mDataDir, name + ".json").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Records the request's user may see, filtered by the non-meta params that name fields. */
	public java.util.List<JsonObject> visible(String name, Request request)
	{
		java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		JsonArray a = collection(name);
		synchronized (a)
		{
			for (JsonElement e : a)
			{
				JsonObject o = e.getAsJsonObject();
				if (o.has("usr") && !o.get("usr").getAsString().equals(request.usr))
				{
					continue;
				}
				if (matches(o, request.params))
				{
					out.add(o);
				}
			}
		}
		return out;
	}

	private static boolean matches(JsonObject o, Map<String, String> filter)
	{
		for (Map.Entry<String, String> f : filter.entrySet())
		{
			if (META.contains(f.getKey()) || !o.has(f.getKey()))
			{
				continue;
			}
			JsonElement v = o.get(f.getKey());
			if (!v.isJsonPrimitive() || !v.getAsString().equals(f.getValue()))
			{
				return false;
			}
		}
		return true;
	}

	/** Lists a collection a page at a time: body {"list":[...],"pageInfo":{...}}. */
	public Handler listHandler(final String name)
	{
		return new Handler()
		{
			@Override
			public JsonElement handle(Request request)
			{
				java.util.List<JsonObject> all = visible(name, request);
				int size = Math.max(1, request.intParam("size", 20));
				int page = Math.max(1, request.intParam("page", 1));
				JsonArray list = new JsonArray();
				for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
				{
					list.add(all.get(i));
				}
				JsonObject info = new JsonObject();
				info.addProperty("currentPage", page);
				info.addProperty("pageSize", size);
				info.addProperty("totalRecord", all.size());
				info.addProperty("totalPage", (all.size() + size - 1) / size);
				JsonObject body = new JsonObject();
				body.add("list", list);
				body.add("pageInfo", info);
				return body;
			}
		};
	}

	/** Stores the non-meta params (plus usr) as a new record and returns it. */
	public Handler addHandler(final String name)
	{
		return new Handler()
		{
			@Override
			public JsonElement handle(Request request) throws IOException
			{
				JsonObject o = new JsonObject();
				for (Map.Entry<String, String> p : request.params.entrySet())
				{
					if (!META.contains(p.getKey()))
					{
						o.add(p.getKey(), new JsonPrimitive(p.getValue()));
					}
				}
				o.addProperty("usr", request.usr);
				JsonArray a = collection(name);
				synchronized (a)
				{
					a.add(o);
				}
				save(name);
				return o;
			}
		};
	}

	/** Removes the user's records matching the params; body {"removed":n}. */
	public Handler removeHandler(final String name)
	{
		return new Handler()
		{
			@Override
			public JsonElement handle(Request request) throws IOException
			{
				java.util.List<JsonObject> gone = visible(name, request);
				JsonArray a = collection(name);
				synchronized (a)
				{
					for (JsonObject o : gone)
					{
						a.remove(o);
					}
				}
				save(name);
				JsonObject body = new JsonObject();
				body.addProperty("removed", gone.size());
				return body;
			}
		};
	}

	private void serve(HttpExchange ex) throws IOException
	{
		if (ex.getRequestURI().getPath().startsWith(FILES))
		{
			File file = new File(mDataDir, new File(ex.getRequestURI().getPath()).getName());
			if (file.isFile() && !file.getName().endsWith(".json"))
			{
				String type = URLConnection.guessContentTypeFromName(file.getName());
				writeAnswer(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
				return;
			}
		}
		int status = 200;
		JsonObject answer = new JsonObject();
		String raw = null;
		try
		{
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] posted = null;
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
			{
				posted = readAll(ex.getRequestBody());
				// a binary body (application/octet-stream) is passed on as it is, not parsed
				if (!"application/octet-stream".equals(ex.getRequestHeaders().getFirst("Content-Type")))
				{
					parseQuery(new String(posted, StandardCharsets.UTF_8), params);
				}
			}
			Handler h = mRoutes.get(ex.getRequestURI().getPath());
			if (h instanceof PageHandler)
			{
				writeAnswer(ex, 200, "text/html", ((PageHandler) h).page(new Request(ex.getRequestURI().getPath(), params)));
				return;
			}
			if (h == null)
			{
				status = 404;
				answer.addProperty("code", 404);
				answer.addProperty("msg", "not found");
			} else
			{
				Request request = new Request(ex.getRequestURI().getPath(), params);
				request.body = posted;
				JsonElement body = h.handle(request);
				answer.addProperty("code", 0);
				answer.addProperty("msg", "");
				if (!(h instanceof RawHandler))
				{
					answer.add("body", body);
				} else if (body.isJsonObject())
				{
					for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet())
					{
						answer.add(e.getKey(), e.getValue());
					}
				} else
				{
					raw = body.getAsString();
				}
			}
		} catch (ApiException e)
		{
			status = e instanceof FileNotFound ? 404 : status;
			answer.addProperty("code", e.code);
			answer.addProperty("msg", e.getMessage());
		} catch (Exception e)
		{
			status = 500;
			answer.addProperty("code", 500);
			answer.addProperty("msg", String.valueOf(e));
		}
		writeAnswer(ex, status, "application/json", raw != null ? raw : answer.toString());
	}

	private static void writeAnswer(HttpExchange ex, int status, String type, String text) throws IOException
	{
		writeAnswer(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void writeAnswer(HttpExchange ex, int status, String type, byte[] out) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException
	{
		if (query == null)
		{
			return;
		}
		for (String pair : query.split("[&?]"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!into.containsKey(k))
			{
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
		{
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Usage: BackendServer DATA_DIR [PORT] (PORT defaults to 8480; 0 picks a free port). */
	public static void main(String[] args) throws IOException
	{
		BackendServer server = new BackendServer();
		server.start(new File(args.length > 0 ? args[0] : "backend-data"), args.length > 1 ? Integer.parseInt(args[1]) : 8480);
		System.out.println("BackendServer on 127.0.0.1:" + server.getPort());
	}
}
