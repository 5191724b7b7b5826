/*
 * Backend stand-in endpoints of the listening part: the user's VIP records (collection "vip":
 * {"usr","kind":"vipInfo"|"unlockVipInfo","vipType","vipExpire" (seconds),"url"}) in the mine
 * info, and the listening-time gifts the server grants once per user ("tts_gifts").
 * Nothing is granted that the store does not hold: a user without "vip" records is unpaid.
 * Audio books: "voice_albums" {"albumId","albumName"} and "voice_chapters" {"albumId","chapterId",
 * "name","duration","free","audio" (the file, base64)}; a chapter that is not free answers unpaid
 * to the fee check (no purchases exist here). Book relations: "relations" {"bid",
 * "relationPzBookId","relationJzBookId","relationType"}.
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
		server.register("/api/voice/chapters", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String albumId = request.param("albumId", "");
				JsonObject body = new JsonObject();
				for (JsonElement e : server.collection("voice_albums"))
				{
					JsonObject album = e.getAsJsonObject();
					if (albumId.equals(album.get("albumId").getAsString()))
					{
						body.addProperty("albumName", album.get("albumName").getAsString());
					}
				}
				if (!body.has("albumName"))
				{
					throw new BackendServer.ApiException(404, "no such album");
				}
				JsonArray list = new JsonArray();
				for (JsonObject chapter : chapters(server, albumId, null))
				{
					JsonObject item = chapter.deepCopy();
					item.remove("audio");
					list.add(item);
				}
				body.add("list", list);
				return body;
			}
		});
		server.register("/api/voice/audio", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject chapter = chapter(server, request);
				JsonObject body = new JsonObject();
				body.add("audio", chapter.get("audio"));
				return body;
			}
		});
		server.register("/api/voice/fee", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject chapter = chapter(server, request);
				JsonObject body = new JsonObject();
				body.addProperty("paid", chapter.get("free").getAsBoolean());
				body.addProperty("msg", chapter.get("free").getAsBoolean() ? "" : "unpaid");
				return body;
			}
		});
		server.register("/api/book/relation", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				for (JsonElement e : server.collection("relations"))
				{
					if (e.getAsJsonObject().get("bid").getAsString().equals(request.param("bid", "")))
					{
						return e.getAsJsonObject();
					}
				}
				return new JsonObject();
			}
		});
		server.register("/api/vip/tip", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				for (JsonElement e : server.collection("vip_tips"))
				{
					body.add("tip", e.getAsJsonObject().get("tip"));
				}
				return body;
			}
		});
		server.register("/api/tts/giveFreeDuration", giftHandler(server, "once"));
		server.register("/api/tts/giveTodayFreeDuration", giftHandler(server, "today"));
	}

	private static java.util.List<JsonObject> chapters(BackendServer server, String albumId, String chapterId)
	{
		java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : server.collection("voice_chapters"))
		{
			JsonObject o = e.getAsJsonObject();
			if (albumId.equals(o.get("albumId").getAsString()) && (chapterId == null || chapterId.equals(o.get("chapterId").getAsString())))
			{
				out.add(o);
			}
		}
		return out;
	}

	private static JsonObject chapter(BackendServer server, BackendServer.Request request) throws BackendServer.ApiException
	{
		java.util.List<JsonObject> found = chapters(server, request.param("albumId", ""), request.param("chapterId", ""));
		if (found.isEmpty())
		{
			throw new BackendServer.ApiException(404, "no such chapter");
		}
		return found.get(0);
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
