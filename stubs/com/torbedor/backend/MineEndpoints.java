/*
 * Stand-in for the app server's mine-tab endpoints and its web pages (part of BackendServer).
 *
 * /api/mine/data: the signed-in user's mine data: reading time (collection read_time:
 * {"usr","todayTime","totalTime"}, minutes) and the VIP, recharge and voucher entries. Every user
 * is unpaid. A request whose sign does not match the user's token answers 50000 (signed out).
 * /api/task/upload: stores the posted tasks (JSON array "tasks") in collection tasks, per user.
 * /page/...: the web pages of collection pages ({"path","title","text"}), as plain HTML.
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
			"/page/prefer", "/page/vip", "/page/recharge", "/page/voucher", "/page/userInfo" };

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

	private static JsonObject entry(String title, String desc, String url)
	{
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("desc", desc);
		o.addProperty("url", url);
		return o;
	}
}
