/*
 * Backend stand-in endpoints of the listening part: the user's VIP records (collection "vip":
 * {"usr","kind":"vipInfo"|"unlockVipInfo","vipType","vipExpire" (seconds),"url"}) in the mine
 * info, and the listening-time gifts the server grants once per user ("tts_gifts").
 * Nothing is granted that the store does not hold: a user without "vip" records is unpaid.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class ListenEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/mine/info", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject userInfo = new JsonObject();
				userInfo.addProperty("userName", request.usr);
				for (JsonObject o : server.visible("vip", new BackendServer.Request(request.path, usrOnly(request))))
				{
					if (o.has("usr") && o.has("kind"))
					{
						userInfo.add(o.get("kind").getAsString(), o);
					}
				}
				JsonObject body = new JsonObject();
				body.add("userInfo", userInfo);
				return body;
			}
		});
		server.register("/api/tts/giveFreeDuration", giftHandler(server, "once"));
		server.register("/api/tts/giveTodayFreeDuration", giftHandler(server, "today"));
	}

	private static java.util.Map<String, String> usrOnly(BackendServer.Request request)
	{
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		params.put("usr", request.usr);
		return params;
	}

	/**
	 * status true the first time a user asks for this gift (per day for "today"), then false.
	 */
	private static BackendServer.Handler giftHandler(final BackendServer server, final String kind)
	{
		return new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws IOException
			{
				String key = kind.equals("today") ? kind + "_" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) : kind;
				boolean given = false;
				for (JsonObject o : server.visible("tts_gifts", new BackendServer.Request(request.path, usrOnly(request))))
				{
					given |= o.has("usr") && key.equals(o.get("kind").getAsString());
				}
				if (!given)
				{
					JsonObject record = new JsonObject();
					record.addProperty("usr", request.usr);
					record.addProperty("kind", key);
					JsonArray a = server.collection("tts_gifts");
					synchronized (a)
					{
						a.add(record);
					}
					server.save("tts_gifts");
				}
				JsonObject body = new JsonObject();
				body.addProperty("status", !given);
				return body;
			}
		};
	}
}
