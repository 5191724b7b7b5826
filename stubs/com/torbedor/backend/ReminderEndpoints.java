/*
 * Stand-in endpoint of the backend for the daily reading reminder: its config is the first record
 * of the collection recall_push ({"pushTime","readTime" in minutes, "title","content","pushType"});
 * with none stored the answer is empty and no reminder is scheduled.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ReminderEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/read/recallPush", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray configs = server.collection("recall_push");
				synchronized (configs)
				{
					return configs.size() == 0 ? new JsonObject() : configs.get(0);
				}
			}
		});
	}
}
