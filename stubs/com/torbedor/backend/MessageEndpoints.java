/*
 * Stand-in for the message server (part of BackendServer). Collection messages, per user:
 * {"usr","id","moduleType","groupType","type","title","content","url","publishTime","isRead"};
 * groupType "" for a message outside any group. Collection msg_groups: {"type","title"}.
 * /zybk/api/message/groups: the module's groups (newest message first), each an item of style
 * "msg_group" with its unread count. /zybk/api/message/listByGroup: the messages of a group (no
 * groupType: those outside any group), newest first, "size" after "lastId"; lastId is "" on the
 * last page. setReadAll, setRead (msgIds), delete (msgIds), hasNew and init (unread counts per
 * module and group: {"<type>":{"num":n}}). /client/api?ca=ClientApi_Message.DelBatch (msgIds)
 * and ClientApi_Message.DelAll (all the user's messages).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageEndpoints
{
	private static final String API = "/zybk/api/message/";

	static void register(final BackendServer server)
	{
		server.register(API + "groups", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
				for (JsonObject m : mine(server, request, request.param("moduleType", ""), null))
				{
					String group = m.get("groupType").getAsString();
					if (!group.isEmpty())
					{
						if (!groups.containsKey(group))
						{
							groups.put(group, new ArrayList<JsonObject>());
						}
						groups.get(group).add(m);
					}
				}
				JsonArray list = new JsonArray();
				for (Map.Entry<String, List<JsonObject>> g : groups.entrySet())
				{
					JsonObject newest = g.getValue().get(0);
					JsonObject item = new JsonObject();
					item.addProperty("id", g.getKey());
					item.addProperty("type", g.getKey());
					item.addProperty("style", "msg_group");
					JsonObject named = AccountEndpoints.find(server, "msg_groups", "type", g.getKey());
					item.addProperty("title", named == null ? g.getKey() : named.get("title").getAsString());
					item.addProperty("content", newest.get("title").getAsString());
					item.addProperty("publishTime", newest.get("publishTime").getAsString());
					int unread = unread(g.getValue());
					item.addProperty("unreadCount", unread);
					item.addProperty("isRead", unread == 0 ? 1 : 0);
					list.add(item);
				}
				return listBody(list, "", list.size());
			}
		});
		server.register(API + "listByGroup", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				List<JsonObject> all = mine(server, request, request.param("moduleType", ""), request.param("groupType", ""));
				int size = Math.max(1, request.intParam("size", 10));
				String lastId = request.param("lastId", "");
				int start = 0;
				for (int i = 0; i < all.size() && !lastId.isEmpty(); i++)
				{
					if (all.get(i).get("id").getAsString().equals(lastId))
					{
						start = i + 1;
					}
				}
				JsonArray list = new JsonArray();
				int end = Math.min(all.size(), start + size);
				for (int i = start; i < end; i++)
				{
					list.add(all.get(i));
				}
				return listBody(list, end < all.size() ? all.get(end - 1).get("id").getAsString() : "", all.size());
			}
		});
		server.register(API + "setReadAll", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String group = request.params.containsKey("groupType") ? request.param("groupType", "") : null;
				return change(server, mine(server, request, request.param("moduleType", ""), group), false);
			}
		});
		server.register(API + "setRead", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				return change(server, byIds(server, request), false);
			}
		});
		server.register(API + "delete", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				return change(server, byIds(server, request), true);
			}
		});
		BackendServer.Handler counts = new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				Map<String, Integer> num = new LinkedHashMap<String, Integer>();
				for (JsonObject m : mine(server, request, null, null))
				{
					for (String type : Arrays.asList(m.get("moduleType").getAsString(), m.get("groupType").getAsString()))
					{
						if (!type.isEmpty())
						{
							int old = num.containsKey(type) ? num.get(type) : 0;
							num.put(type, old + (m.get("isRead").getAsInt() == 0 ? 1 : 0));
						}
					}
				}
				JsonObject body = new JsonObject();
				for (Map.Entry<String, Integer> e : num.entrySet())
				{
					JsonObject n = new JsonObject();
					n.addProperty("num", e.getValue());
					body.add(e.getKey(), n);
				}
				return body;
			}
		};
		server.register(API + "hasNew", counts);
		server.register(API + "init", counts);
		server.register("/client/api", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String ca = request.param("ca", "");
				if ("ClientApi_Message.DelBatch".equals(ca))
				{
					return change(server, byIds(server, request), true);
				}
				if ("ClientApi_Message.DelAll".equals(ca))
				{
					return change(server, mine(server, request, null, null), true);
				}
				throw new BackendServer.ApiException(404, "unknown call " + ca);
			}
		});
	}

	/** The user's messages, newest first; a null module or group means any. */
	private static List<JsonObject> mine(BackendServer server, BackendServer.Request request, String module, String group)
	{
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonArray a = server.collection("messages");
		synchronized (a)
		{
			for (JsonElement e : a)
			{
				JsonObject m = e.getAsJsonObject();
				if (m.get("usr").getAsString().equals(request.usr)
						&& (module == null || m.get("moduleType").getAsString().equals(module))
						&& (group == null || m.get("groupType").getAsString().equals(group)))
				{
					out.add(m);
				}
			}
		}
		Collections.sort(out, new Comparator<JsonObject>()
		{
			@Override
			public int compare(JsonObject x, JsonObject y)
			{
				return Long.compare(y.get("publishTime").getAsLong(), x.get("publishTime").getAsLong());
			}
		});
		return out;
	}

	private static List<JsonObject> byIds(BackendServer server, BackendServer.Request request)
	{
		Set<String> ids = new HashSet<String>(Arrays.asList(request.param("msgIds", "").split(",")));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : mine(server, request, null, null))
		{
			if (ids.contains(m.get("id").getAsString()))
			{
				out.add(m);
			}
		}
		return out;
	}

	/** Marks the messages read, or deletes them; body {"count":n}. */
	private static JsonObject change(BackendServer server, List<JsonObject> messages, boolean delete) throws Exception
	{
		JsonArray a = server.collection("messages");
		synchronized (a)
		{
			for (JsonObject m : messages)
			{
				if (delete)
				{
					a.remove(m);
				} else
				{
					m.addProperty("isRead", 1);
				}
			}
		}
		server.save("messages");
		JsonObject body = new JsonObject();
		body.addProperty("count", messages.size());
		return body;
	}

	private static int unread(List<JsonObject> messages)
	{
		int n = 0;
		for (JsonObject m : messages)
		{
			n += m.get("isRead").getAsInt() == 0 ? 1 : 0;
		}
		return n;
	}

	private static JsonObject listBody(JsonArray list, String lastId, int total)
	{
		JsonObject body = new JsonObject();
		body.add("list", list);
		body.addProperty("lastId", lastId);
		body.addProperty("totalCount", total);
		return body;
	}
}
