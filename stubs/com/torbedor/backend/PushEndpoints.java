/*
 * Stand-in endpoints of the app's backend for push (part of BackendServer's stand-in):
 * /api/push/report keeps, per user and push channel, the token (or alias) that reaches the user,
 * in collection push_tokens {usr, channel, token, apiKey}; a new report replaces the old one.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class PushEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/push/report", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String token = request.param("token", "");
				String channel = request.param("channel", "");
				if (token.isEmpty() || channel.isEmpty())
				{
					throw new BackendServer.ApiException(1, "token and channel needed");
				}
				JsonObject record = new JsonObject();
				record.addProperty("usr", request.usr);
				record.addProperty("channel", channel);
				record.addProperty("token", token);
				record.addProperty("apiKey", request.param("apiKey", ""));
				JsonArray all = server.collection("push_tokens");
				synchronized (all)
				{
					for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); )
					{
						JsonObject o = it.next().getAsJsonObject();
						if (o.get("usr").getAsString().equals(request.usr) && o.get("channel").getAsString().equals(channel))
						{
							it.remove();
						}
					}
					all.add(record);
				}
				server.save("push_tokens");
				return record;
			}
		});
	}
}
