/*
 * Stand-in endpoints of the app's backend for the share-book task and request tracing (part of
 * BackendServer's stand-in):
 * /api/task/share records a finished share task {usr, actId, taskId, taskType} in collection
 * share_tasks (a missing taskId answers code 1; the same task is taken once);
 * /api/trace/slsConfig answers the first record of collection trace_config (else tracing off);
 * /api/trace/blackList answers {"config_data":{event: level}} from collection trace_blacklist
 * {event, level};
 * /api/recommend/novels lists collection recommend_novels {name, author} a page at a time.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class TaskTraceEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/task/share", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String taskId = request.param("taskId", "");
				if (taskId.isEmpty())
				{
					throw new BackendServer.ApiException(1, "no task");
				}
				JsonArray all = server.collection("share_tasks");
				JsonObject record = new JsonObject();
				record.addProperty("usr", request.usr);
				record.addProperty("actId", request.param("actId", ""));
				record.addProperty("taskId", taskId);
				record.addProperty("taskType", request.param("taskType", ""));
				synchronized (all)
				{
					for (JsonElement e : all)
					{
						JsonObject o = e.getAsJsonObject();
						if (o.get("usr").getAsString().equals(request.usr) && o.get("taskId").getAsString().equals(taskId))
						{
							throw new BackendServer.ApiException(2, "task already done");
						}
					}
					all.add(record);
				}
				server.save("share_tasks");
				return record;
			}
		});
		server.register("/api/recommend/novels", server.listHandler("recommend_novels"));
		server.register("/api/trace/slsConfig", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray all = server.collection("trace_config");
				synchronized (all)
				{
					if (all.size() > 0) return all.get(0);
				}
				JsonObject off = new JsonObject();
				off.addProperty("enable", false);
				return off;
			}
		});
		server.register("/api/trace/blackList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject data = new JsonObject();
				JsonArray all = server.collection("trace_blacklist");
				synchronized (all)
				{
					for (JsonElement e : all)
					{
						JsonObject o = e.getAsJsonObject();
						data.add(o.get("event").getAsString(), o.get("level"));
					}
				}
				JsonObject body = new JsonObject();
				body.add("config_data", data);
				return body;
			}
		});
	}
}
