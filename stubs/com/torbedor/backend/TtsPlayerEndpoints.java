/*
 * Backend stand-in: the listening player's endpoints (today's listening record, similar books).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TtsPlayerEndpoints
{
	static void register(final BackendServer server)
	{
		// The user's listening record of today (collection tts_listen: usr, date, ttsTime ms,
		// todayCoin); zeros when there is none.
		server.register("/api/tts/config", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
				JsonObject body = new JsonObject();
				body.addProperty("ttsTime", 0);
				body.addProperty("todayCoin", 0);
				for (JsonObject o : server.visible("tts_listen", request))
				{
					if (o.has("usr") && today.equals(o.get("date").getAsString()))
					{
						body.add("ttsTime", o.get("ttsTime"));
						body.add("todayCoin", o.get("todayCoin"));
					}
				}
				return body;
			}
		});
		// Books similar to a book (collection tts_similar, filtered by its bookId).
		server.register("/api/tts/similar", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray books = new JsonArray();
				for (JsonObject o : server.visible("tts_similar", request))
				{
					if (o.get("bookId").getAsString().equals(request.param("bookId", "")))
					{
						books.add(o);
					}
				}
				JsonObject body = new JsonObject();
				body.add("books", books);
				return body;
			}
		});
	}
}
