/*
 * Stand-in endpoints of the app's backend for the bookshelf part (part of BackendServer, which
 * stands in for the app's server): sign-in state and signing in (collection "sign": one record
 * {usr, date} per user and day signed); the bookstore's channels (collection "bookstore_channels":
 * {name, mine}; those marked mine are the user's channels, the rest the more channels); the
 * user's price reminders (collection "price_remind": {usr, bookId, bookName, price, originalPrice});
 * serial-update subscriptions (collection "subscriptions": {usr, bookId}) over the serial books
 * (collection "serial_books": {bookId, bookName, author, category, latestChapterIndex, updateTime,
 * finishedFlag}).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShelfEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/sign/info", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				return signInfo(server, request);
			}
		});
		server.register("/api/bookstore/channels", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray mine = new JsonArray();
				JsonArray more = new JsonArray();
				for (JsonObject o : server.visible("bookstore_channels", request))
				{
					(o.has("mine") && o.get("mine").getAsBoolean() ? mine : more).add(o.get("name"));
				}
				JsonObject body = new JsonObject();
				body.add("myChannel", mine);
				body.add("moreChannel", more);
				return body;
			}
		});
		server.register("/api/priceRemind/list", server.listHandler("price_remind"));
		server.register("/api/subscribe/list", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				List<String> ids = subscribedIds(server, request);
				int size = 20;
				int page = Math.max(1, request.intParam("page", 1));
				JsonArray list = new JsonArray();
				for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++)
				{
					JsonObject item = serialBook(server, ids.get(i));
					item.addProperty("status", 1);
					list.add(item);
				}
				JsonObject body = new JsonObject();
				body.addProperty("page", page);
				body.addProperty("total", ids.size());
				body.addProperty("totalPages", (ids.size() + size - 1) / size);
				body.add("list", list);
				return body;
			}
		});
		server.register("/api/subscribe/filter", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				List<String> subscribed = subscribedIds(server, request);
				JsonArray ids = new JsonArray();
				for (String id : request.param("bookIds", "").split(","))
				{
					if (serialBook(server, id) != null && !subscribed.contains(id)) ids.add(id);
				}
				return ids;
			}
		});
		server.register("/api/subscribe/unsubscribedList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				for (String id : request.param("bookIds", "").split(","))
				{
					JsonObject item = serialBook(server, id);
					if (item != null)
					{
						item.addProperty("status", 2);
						body.add(id, item);
					}
				}
				return body;
			}
		});
		server.register("/api/subscribe/add", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				if (request.usr.isEmpty()) throw new BackendServer.ApiException(401, "not logged in");
				List<String> subscribed = subscribedIds(server, request);
				JsonArray a = server.collection("subscriptions");
				for (JsonElement e : com.google.gson.JsonParser.parseString(request.param("books", "[]")).getAsJsonArray())
				{
					String id = e.getAsJsonObject().get("bookId").getAsString();
					if (serialBook(server, id) == null) throw new BackendServer.ApiException(404, "no serial book " + id);
					if (subscribed.contains(id)) continue;
					JsonObject o = new JsonObject();
					o.addProperty("usr", request.usr);
					o.addProperty("bookId", id);
					synchronized (a)
					{
						a.add(o);
					}
				}
				server.save("subscriptions");
				return new JsonObject();
			}
		});
		server.register("/api/subscribe/remove", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				return unsubscribe(server, request, java.util.Arrays.asList(request.param("bookIds", "").split(",")));
			}
		});
		server.register("/api/subscribe/removeAll", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				return unsubscribe(server, request, null);
			}
		});
		server.register("/api/sign/do", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				if (request.usr.isEmpty())
				{
					throw new BackendServer.ApiException(401, "not logged in");
				}
				if (!signedToday(server, request))
				{
					JsonObject o = new JsonObject();
					o.addProperty("usr", request.usr);
					o.addProperty("date", today());
					JsonArray a = server.collection("sign");
					synchronized (a)
					{
						a.add(o);
					}
					server.save("sign");
				}
				return signInfo(server, request);
			}
		});
	}

	private static String today()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static List<JsonObject> userSigns(BackendServer server, BackendServer.Request request)
	{
		List<JsonObject> signs = server.visible("sign", request);
		for (int i = signs.size() - 1; i >= 0; i--)
		{
			if (!signs.get(i).has("usr")) signs.remove(i);
		}
		return signs;
	}

	private static boolean signedToday(BackendServer server, BackendServer.Request request)
	{
		for (JsonObject o : userSigns(server, request))
		{
			if (today().equals(o.get("date").getAsString())) return true;
		}
		return false;
	}

	private static JsonObject signInfo(BackendServer server, BackendServer.Request request)
	{
		JsonObject body = new JsonObject();
		body.addProperty("signed", signedToday(server, request));
		body.addProperty("days", userSigns(server, request).size());
		return body;
	}

	private static List<String> subscribedIds(BackendServer server, BackendServer.Request request)
	{
		List<String> ids = new java.util.ArrayList<String>();
		for (JsonObject o : server.visible("subscriptions", request))
		{
			if (o.has("usr")) ids.add(o.get("bookId").getAsString());
		}
		return ids;
	}

	/** A copy of the serial book's record, or null when the id names none. */
	private static JsonObject serialBook(BackendServer server, String id)
	{
		JsonArray a = server.collection("serial_books");
		synchronized (a)
		{
			for (JsonElement e : a)
			{
				if (e.getAsJsonObject().get("bookId").getAsString().equals(id))
				{
					JsonObject copy = e.getAsJsonObject().deepCopy();
					copy.addProperty("bookState", 1);
					return copy;
				}
			}
		}
		return null;
	}

	/** Removes the user's subscriptions of the ids (all of them for null). */
	private static JsonElement unsubscribe(BackendServer server, BackendServer.Request request, List<String> ids) throws Exception
	{
		if (request.usr.isEmpty()) throw new BackendServer.ApiException(401, "not logged in");
		JsonArray a = server.collection("subscriptions");
		int removed = 0;
		synchronized (a)
		{
			for (int i = a.size() - 1; i >= 0; i--)
			{
				JsonObject o = a.get(i).getAsJsonObject();
				if (o.has("usr") && o.get("usr").getAsString().equals(request.usr)
						&& (ids == null || ids.contains(o.get("bookId").getAsString())))
				{
					a.remove(i);
					removed++;
				}
			}
		}
		server.save("subscriptions");
		JsonObject body = new JsonObject();
		body.addProperty("removed", removed);
		return body;
	}
}
