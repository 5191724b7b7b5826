/*
 * Stand-in endpoints of the app's backend for reader comments (ideas): counts per chapter and
 * group, a paragraph's ideas a page at a time, the ideas of a set of percent keys.
 *
 * Collection ideas: {bookId, chapterId, percent (true for percent ideas), group (the paragraph
 * id, or the percent key: the fraction times 100), unique, content, user_name, nick_name,
 * like_num, liked, is_vip, ...}; the idea's own fields are sent to the app as its JSON text.
 * Comment editor: emot_packs {id, name, type, is_free, ..., sticker_info:[...]}, a pack is owned
 * when emot_orders holds {usr, pack_id}; an uploaded image is kept as a file in editor_images/ of
 * the data folder and listed in editor_images {usr, file, size}; a comment keeps its "pics".
 * Chapter likes: chapter_likes {usr, bookId, chapterId}, one per user and chapter.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IdeaEndpoints
{
	static void register(final BackendServer server)
	{
		// A comment written in the editor joins the ideas.
		server.register("/api/idea/submit", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject idea = new JsonObject();
				idea.addProperty("bookId", Integer.parseInt(request.param("bookId", "0")));
				idea.addProperty("chapterId", Integer.parseInt(request.param("chapterId", "0")));
				idea.addProperty("group", Double.parseDouble(request.param("group", "0")));
				idea.addProperty("percent", Boolean.parseBoolean(request.param("percent", "false")));
				idea.addProperty("unique", java.util.UUID.randomUUID().toString());
				idea.addProperty("content", request.param("content", ""));
				idea.addProperty("pics", request.param("pics", "[]"));
				idea.addProperty("user_name", request.usr);
				JsonArray a = server.collection("ideas");
				synchronized (a)
				{
					a.add(idea);
				}
				server.save("ideas");
				return idea;
			}
		});
		// An image of a comment (the POST body), before the comment is sent: its url.
		server.register("/api/editor/uploadImg", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				if (request.body == null || request.body.length == 0)
				{
					throw new BackendServer.ApiException(1, "no image");
				}
				File dir = new File(server.getDataDir(), "editor_images");
				dir.mkdirs();
				String name = java.util.UUID.randomUUID() + ".jpg";
				java.nio.file.Files.write(new File(dir, name).toPath(), request.body);
				JsonObject record = new JsonObject();
				record.addProperty("usr", request.usr);
				record.addProperty("file", name);
				record.addProperty("size", request.body.length);
				JsonArray a = server.collection("editor_images");
				synchronized (a)
				{
					a.add(record);
				}
				server.save("editor_images");
				JsonObject body = new JsonObject();
				body.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/editor_images/" + name);
				return body;
			}
		});
		// The editor's emoji packs, each marked owned when the user bought it.
		server.register("/api/editor/emotPacks", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray list = new JsonArray();
				for (JsonElement e : server.collection("emot_packs"))
				{
					JsonObject pack = e.getAsJsonObject().deepCopy();
					boolean own = false;
					for (JsonElement o : server.collection("emot_orders"))
					{
						JsonObject order = o.getAsJsonObject();
						own |= order.get("usr").getAsString().equals(request.usr) && order.get("pack_id").getAsInt() == pack.get("id").getAsInt();
					}
					pack.addProperty("own", own ? 1 : 0);
					list.add(pack);
				}
				JsonObject body = new JsonObject();
				body.add("list", list);
				return body;
			}
		});
		// A chapter's likes (chapter_likes {usr, bookId, chapterId}); like=1 adds the user's, like=0 takes it
		// away: {"likeNum":n, "liked":bool}
		server.register("/api/idea/chapterLike", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String book = request.param("bookId", "");
				String chapter = request.param("chapterId", "");
				String like = request.param("like", null);
				int likeNum = 0;
				boolean liked = false;
				JsonArray a = server.collection("chapter_likes");
				synchronized (a)
				{
					java.util.Iterator<JsonElement> it = a.iterator();
					while (it.hasNext())
					{
						JsonObject o = it.next().getAsJsonObject();
						if (!o.get("bookId").getAsString().equals(book) || !o.get("chapterId").getAsString().equals(chapter))
						{
							continue;
						}
						if (o.get("usr").getAsString().equals(request.usr))
						{
							if ("0".equals(like))
							{
								it.remove();
								continue;
							}
							liked = true;
						}
						likeNum++;
					}
					if ("1".equals(like) && !liked)
					{
						JsonObject o = new JsonObject();
						o.addProperty("usr", request.usr);
						o.addProperty("bookId", Integer.parseInt(book));
						o.addProperty("chapterId", Integer.parseInt(chapter));
						a.add(o);
						liked = true;
						likeNum++;
					}
				}
				if (like != null)
				{
					server.save("chapter_likes");
				}
				JsonObject body = new JsonObject();
				body.addProperty("likeNum", likeNum);
				body.addProperty("liked", liked);
				return body;
			}
		});
		// {"chapter_counts":{chapter:{group:n}}, "data":{chapter:{group:[first idea]}}}
		server.register("/api/idea/paragraphNum", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				Map<String, Map<String, List<JsonObject>>> chapters = new LinkedHashMap<String, Map<String, List<JsonObject>>>();
				for (JsonObject o : ideas(server, request, "1".equals(request.param("percent", "0"))))
				{
					String chapter = o.get("chapterId").getAsString();
					if (!chapters.containsKey(chapter))
					{
						chapters.put(chapter, new LinkedHashMap<String, List<JsonObject>>());
					}
					String group = key(o.get("group").getAsDouble());
					if (!chapters.get(chapter).containsKey(group))
					{
						chapters.get(chapter).put(group, new ArrayList<JsonObject>());
					}
					chapters.get(chapter).get(group).add(o);
				}
				JsonObject counts = new JsonObject();
				JsonObject data = new JsonObject();
				for (Map.Entry<String, Map<String, List<JsonObject>>> c : chapters.entrySet())
				{
					JsonObject groupCounts = new JsonObject();
					JsonObject groupIdeas = new JsonObject();
					for (Map.Entry<String, List<JsonObject>> g : c.getValue().entrySet())
					{
						groupCounts.addProperty(g.getKey(), g.getValue().size());
						JsonArray first = new JsonArray();
						first.add(g.getValue().get(0).toString());
						groupIdeas.add(g.getKey(), first);
					}
					counts.add(c.getKey(), groupCounts);
					data.add(c.getKey(), groupIdeas);
				}
				JsonObject body = new JsonObject();
				body.add("chapter_counts", counts);
				body.add("data", data);
				return body;
			}
		});
		// A paragraph's ideas: {"pageInfo":{"totalRecord":n}, "data":[idea, ...]}
		server.register("/api/idea/paragraphList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				double group = Double.parseDouble(request.param("value", "0"));
				List<JsonObject> all = new ArrayList<JsonObject>();
				for (JsonObject o : ideas(server, request, false))
				{
					if (o.get("group").getAsDouble() == group)
					{
						all.add(o);
					}
				}
				int size = Math.max(1, request.intParam("size", 20));
				int page = Math.max(1, request.intParam("page", 1));
				JsonArray data = new JsonArray();
				for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
				{
					data.add(all.get(i).toString());
				}
				JsonObject info = new JsonObject();
				info.addProperty("totalRecord", all.size());
				JsonObject body = new JsonObject();
				body.add("pageInfo", info);
				body.add("data", data);
				return body;
			}
		});
		// The ideas of the percent keys in value (comma-separated), a page of each:
		// {"total":{key:n}, "data":{key:[idea, ...]}}
		server.register("/api/idea/percentList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				int size = Math.max(1, request.intParam("size", 20));
				int page = Math.max(1, request.intParam("page", 1));
				JsonObject total = new JsonObject();
				JsonObject data = new JsonObject();
				for (String value : request.param("value", "").split(","))
				{
					if (value.isEmpty())
					{
						continue;
					}
					double group = Double.parseDouble(value);
					List<JsonObject> all = new ArrayList<JsonObject>();
					for (JsonObject o : ideas(server, request, true))
					{
						if (o.get("group").getAsDouble() == group)
						{
							all.add(o);
						}
					}
					JsonArray list = new JsonArray();
					for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
					{
						list.add(all.get(i).toString());
					}
					total.addProperty(value, all.size());
					data.add(value, list);
				}
				JsonObject body = new JsonObject();
				body.add("total", total);
				body.add("data", data);
				return body;
			}
		});
	}

	/** The book's (and, when given, the chapter's) ideas of one kind. */
	private static List<JsonObject> ideas(BackendServer server, BackendServer.Request request, boolean percent)
	{
		List<JsonObject> out = new ArrayList<JsonObject>();
		String book = request.param("bookId", "");
		String chapter = request.param("chapterId", null);
		for (JsonElement e : server.collection("ideas"))
		{
			JsonObject o = e.getAsJsonObject();
			if (o.get("bookId").getAsString().equals(book) && (chapter == null || o.get("chapterId").getAsString().equals(chapter))
					&& (o.has("percent") && o.get("percent").getAsBoolean()) == percent)
			{
				out.add(o);
			}
		}
		return out;
	}

	/** A group id as the app writes it: 3 for 3.0, 2.5 for 2.5. */
	private static String key(double group)
	{
		return group == Math.rint(group) ? String.valueOf((long) group) : String.valueOf(group);
	}
}
