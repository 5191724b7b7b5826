/*
 * Stand-in endpoints of the app's backend for the bookshelf part (part of BackendServer, which
 * stands in for the app's server): sign-in state and signing in (collection "sign": one record
 * {usr, date} per user and day signed); the bookstore's channels (collection "bookstore_channels":
 * {name, mine}; those marked mine are the user's channels, the rest the more channels); the
 * user's price reminders (collection "price_remind": {usr, bookId, bookName, price, originalPrice}).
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
}
