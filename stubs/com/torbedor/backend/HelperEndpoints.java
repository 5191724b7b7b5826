/*
 * Stand-in endpoints of the backend for the app's helpers: the gold-coin tasks and the HTTP-DNS
 * config. Answers are computed from the collections gold_tasks (task config: {"type","groupId",
 * "totalCount","remainCount","status"}; type 30, the 30-day task: {"type","amount","monthAmount",
 * "newUser","received"[,"url"]}), gold_push (each finished task a user pushed) and
 * dns_config ({"domain","status","ips"} or {"localIp","host","ips"}).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class HelperEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/gold/config", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray list = new JsonArray();
				for (JsonObject o : server.visible("gold_tasks", request))
				{
					list.add(o);
				}
				JsonObject body = new JsonObject();
				body.add("list", list);
				return body;
			}
		});
		server.register("/api/gold/status", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				long drawTime = 0;
				String taskId = request.param("taskId", "");
				for (JsonObject o : server.visible("gold_push", request))
				{
					if (taskId.equals(o.get("incrId").getAsString()))
					{
						drawTime = Math.max(drawTime, o.get("time").getAsLong());
					}
				}
				JsonObject body = new JsonObject();
				body.addProperty("drawTime", drawTime);
				return body;
			}
		});
		server.register("/api/gold/push", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject data = JsonParser.parseString(request.param("data", "{}")).getAsJsonObject();
				if (!data.has("incrId") || !data.has("coin"))
				{
					throw new BackendServer.ApiException(1, "bad data");
				}
				JsonObject o = new JsonObject();
				o.addProperty("usr", request.usr);
				o.addProperty("type", request.param("type", ""));
				o.addProperty("subType", request.param("subType", ""));
				o.addProperty("incrId", data.get("incrId").getAsString());
				o.addProperty("coin", data.get("coin").getAsInt());
				o.addProperty("time", System.currentTimeMillis());
				JsonArray pushed = server.collection("gold_push");
				int total = 0;
				synchronized (pushed)
				{
					pushed.add(o);
					for (JsonElement e : pushed)
					{
						if (request.usr.equals(e.getAsJsonObject().get("usr").getAsString()))
						{
							total += e.getAsJsonObject().get("coin").getAsInt();
						}
					}
				}
				server.save("gold_push");
				JsonObject body = new JsonObject();
				body.addProperty("coin", total);
				return body;
			}
		});
		server.register("/cloudconf/confs", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject domains = new JsonObject();
				JsonObject mappings = new JsonObject();
				for (JsonElement e : server.collection("dns_config"))
				{
					JsonObject o = e.getAsJsonObject();
					if (o.has("domain"))
					{
						JsonObject entry = new JsonObject();
						entry.add("status", o.get("status"));
						entry.add("ips", o.get("ips"));
						domains.add(o.get("domain").getAsString(), entry);
					} else
					{
						String localIp = o.get("localIp").getAsString();
						if (!mappings.has(localIp))
						{
							mappings.add(localIp, new JsonObject());
						}
						mappings.getAsJsonObject(localIp).add(o.get("host").getAsString(), o.get("ips"));
					}
				}
				JsonObject body = new JsonObject();
				body.add("domains", domains);
				body.add("mappings", mappings);
				return body;
			}
		});
	}
}
