/*
 * Stand-in for the app server's mine-tab endpoints and its web pages (part of BackendServer).
 *
 * /api/mine/data: the signed-in user's mine data: reading time (collection read_time:
 * {"usr","todayTime","totalTime"}, minutes) and the VIP, recharge and voucher entries. Every user
 * is unpaid. A request whose sign does not match the user's token answers 50000 (signed out).
 * /api/task/upload: stores the posted tasks (JSON array "tasks") in collection tasks, per user.
 * /api/mine/preference: the user's personalised-recommendation switch (collection recommend:
 * {"usr","status"}, "open" unless stored): act=get reads it, act=update&status=... stores it.
 * /api/update/check?version=x: the newest of collection app_versions ({"version","desc","url"})
 * when it is newer than x.
 * /page/... and the statement pages: the web pages of collection pages ({"path","title","text"}),
 * as plain HTML.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class MineEndpoints
{
	static final String[] PAGES = { "/page/welfare", "/page/help", "/page/satisfaction", "/page/level", "/page/account",
			"/page/prefer", "/page/vip", "/page/recharge", "/page/voucher", "/page/userInfo",
			"/fe3/zybook/other/statement/privacy_v3.html", "/fe3/zybook/other/statement/agreement.html" };

	static void register(final BackendServer server)
	{
		server.register("/api/mine/data", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				AccountEndpoints.checkSign(server, request);
				JsonObject time = new JsonObject();
				long today = 0;
				long total = 0;
				for (JsonObject o : server.visible("read_time", request))
				{
					today = o.get("todayTime").getAsLong();
					total = o.get("totalTime").getAsLong();
				}
				time.addProperty("todayTime", today);
				time.addProperty("totalTime", total);
				String base = "http://127.0.0.1:" + server.getPort();
				JsonObject body = new JsonObject();
				body.add("readTime", time);
				body.add("vip", entry("会员", "未开通", base + "/page/vip"));
				body.add("recharge", entry("充值", "余额 0", base + "/page/recharge"));
				body.add("voucher", entry("代金券", "0 张", base + "/page/voucher"));
				return body;
			}
		});
		server.register("/api/task/upload", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonArray tasks = JsonParser.parseString(request.param("tasks", "[]")).getAsJsonArray();
				JsonArray stored = server.collection("tasks");
				synchronized (stored)
				{
					for (JsonElement e : tasks)
					{
						JsonObject task = e.getAsJsonObject();
						task.addProperty("usr", request.usr);
						stored.add(task);
					}
				}
				server.save("tasks");
				JsonObject body = new JsonObject();
				body.addProperty("count", tasks.size());
				return body;
			}
		});
		server.register("/api/mine/preference", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject stored = AccountEndpoints.find(server, "recommend", "usr", request.usr);
				if ("update".equals(request.param("act", "")))
				{
					if (stored == null)
					{
						stored = new JsonObject();
						stored.addProperty("usr", request.usr);
						JsonArray all = server.collection("recommend");
						synchronized (all)
						{
							all.add(stored);
						}
					}
					synchronized (server.collection("recommend"))
					{
						stored.addProperty("status", "open".equals(request.param("status", "")) ? "open" : "closed");
					}
					server.save("recommend");
				}
				JsonObject body = new JsonObject();
				body.addProperty("status", stored == null ? "open" : stored.get("status").getAsString());
				return body;
			}
		});
		server.register("/api/update/check", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject newest = null;
				for (JsonElement e : server.collection("app_versions"))
				{
					JsonObject v = e.getAsJsonObject();
					if (newest == null || compare(v.get("version").getAsString(), newest.get("version").getAsString()) > 0)
					{
						newest = v;
					}
				}
				JsonObject body = new JsonObject();
				boolean newer = newest != null && compare(newest.get("version").getAsString(), request.param("version", "")) > 0;
				body.addProperty("hasUpdate", newer);
				if (newer)
				{
					body.addProperty("version", newest.get("version").getAsString());
					body.addProperty("desc", newest.get("desc").getAsString());
					body.addProperty("url", "http://127.0.0.1:" + server.getPort() + newest.get("url").getAsString());
				}
				return body;
			}
		});
		for (final String path : PAGES)
		{
			server.register(path, new BackendServer.PageHandler()
			{
				@Override
				public String page(BackendServer.Request request) throws Exception
				{
					List<JsonObject> found = server.visible("pages", new BackendServer.Request(path,
							java.util.Collections.singletonMap("path", path)));
					String title = found.isEmpty() ? path : found.get(0).get("title").getAsString();
					String text = found.isEmpty() ? "" : found.get(0).get("text").getAsString();
					return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
							+ "</h1><p>" + text + "</p></body></html>";
				}
			});
		}
	}

	/** Compares dotted version numbers ("1.10.0" after "1.9.2"); a missing part counts as 0. */
	static int compare(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
			{
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i)
	{
		try
		{
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static JsonObject entry(String title, String desc, String url)
	{
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("desc", desc);
		o.addProperty("url", url);
		return o;
	}
}
