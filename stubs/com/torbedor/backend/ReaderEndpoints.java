/*
 * Stand-in endpoints of the backend for the reader: chapter updates of shelf books, chapter text,
 * DRM tokens, trusted DRM time and log uploads. Answers are computed from the collections
 * online_books ({"bookId","name","type","completeState":"Y"|"N"[,"freeLimitEnd": ms, the end of a
 * limited-free period]}; type 26 a listening book, 27 an album, 7 a magazine), chapters ({"bookId","chapterId","name","content","fee":0|1}),
 * orders ({"usr","bookId","chapterId"}: what a user bought), read_tasks ({"position","incrId","type",
 * "oneBookCoin"}: reading gold tasks), read_task_books and logs (reports are appended).
 * The book end of a book recommends the other online books; a local book (id 0) counts as
 * complete, an unknown id answers 404.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ReaderEndpoints
{
	static final int CODE_NOT_BOUGHT = 90009;

	static void register(final BackendServer server)
	{
		server.register("/api/book/chapterUpdate", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				body.add("reader", updates(server, request.param("bookIds", ""), "bookId", "chapterCnt"));
				body.add("ting", updates(server, request.param("tingBookIds", ""), "bookId", "chapterCnt"));
				body.add("readingGroup", updates(server, request.param("albumIds", ""), "albumId", "issueCount"));
				body.add("magazine", updates(server, request.param("magazineIds", ""), "bookId", "chapterCnt"));
				return body;
			}
		});
		server.register("/api/book/chapter", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				int bookId = request.intParam("bid", 0);
				int chapterId = request.intParam("cid", 0);
				JsonObject chapter = chapter(server, bookId, chapterId);
				if (chapter == null)
				{
					throw new BackendServer.ApiException(404, "no such chapter");
				}
				if (chapter.has("fee") && chapter.get("fee").getAsInt() == 1 && !bought(server, request.usr, bookId, chapterId))
				{
					throw new BackendServer.ApiException(CODE_NOT_BOUGHT, "chapter not bought");
				}
				return chapter;
			}
		});
		server.register("/api/book/catalog", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				int bookId = request.intParam("bid", 0);
				JsonArray list = new JsonArray();
				JsonArray chapters = server.collection("chapters");
				synchronized (chapters)
				{
					for (JsonElement e : chapters)
					{
						JsonObject o = e.getAsJsonObject();
						if (o.get("bookId").getAsInt() == bookId)
						{
							JsonObject c = new JsonObject();
							c.add("id", o.get("chapterId"));
							c.add("name", o.get("name"));
							list.add(c);
						}
					}
				}
				JsonObject body = new JsonObject();
				body.add("chapters", list);
				return body;
			}
		});
		// The fee preview of a chapter: its price and whether the user bought it (never paid
		// here unless an order is stored); asked with rt=3, the chapter's read order.
		server.register("/api/fee/chapPreview", new BackendServer.RawHandler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				if ("3".equals(request.param("rt", "")))
				{
					return OrderEndpoints.readOrder(server, request);
				}
				int bookId = request.intParam("bid", 0);
				int chapterId = request.intParam("cid", 0);
				JsonObject chapter = chapter(server, bookId, chapterId);
				JsonObject body = new JsonObject();
				body.addProperty("bookId", bookId);
				body.addProperty("chapterId", chapterId);
				body.addProperty("fee", chapter != null && chapter.has("fee") ? chapter.get("fee").getAsInt() : 1);
				body.addProperty("paid", bought(server, request.usr, bookId, chapterId));
				body.addProperty("freeLimitEnd", freeLimitEnded(server, bookId));
				JsonObject answer = new JsonObject();
				answer.add("body", body);
				return answer;
			}
		});
		// DRM tokens: per chapter (chapterId), per pack (chapterIds "1,2") or per book; a fee
		// chapter the user has not bought is refused.
		BackendServer.Handler token = new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				int bookId = request.intParam("bookId", 0);
				String ids = request.param("chapterIds", request.param("chapterId", ""));
				JsonObject body = new JsonObject();
				if (ids.isEmpty())
				{
					body.addProperty("token", token(bookId, 0));
					return body;
				}
				for (String id : ids.split(","))
				{
					int chapterId = Integer.parseInt(id.trim());
					JsonObject chapter = chapter(server, bookId, chapterId);
					if (chapter != null && chapter.has("fee") && chapter.get("fee").getAsInt() == 1
							&& !bought(server, request.usr, bookId, chapterId))
					{
						throw new BackendServer.ApiException(CODE_NOT_BOUGHT, "chapter not bought");
					}
					JsonObject t = new JsonObject();
					t.addProperty("token", token(bookId, chapterId));
					t.addProperty("type", 0);
					body.add(String.valueOf(chapterId), t);
				}
				return body;
			}
		};
		server.register("/api/drm/chapToken", token);
		server.register("/api/drm/packToken", token);
		server.register("/api/drm/token", token);
		server.register("/api/drm/time", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				body.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
				return body;
			}
		});
		server.register("/log_agent/rlog", server.addHandler("logs"));
		server.register("/api/read/tasks", server.listHandler("read_tasks"));
		server.register("/api/read/taskBooks", server.addHandler("read_task_books"));
		server.register("/api/book/end", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String bookId = request.param("bookId", "0");
				JsonObject info = new JsonObject();
				info.addProperty("completeState", "Y");
				JsonArray books = new JsonArray();
				boolean found = "0".equals(bookId);
				JsonArray online = server.collection("online_books");
				synchronized (online)
				{
					for (JsonElement e : online)
					{
						JsonObject o = e.getAsJsonObject();
						String id = o.get("bookId").getAsString();
						if (id.equals(bookId))
						{
							found = true;
							info.add("completeState", o.get("completeState"));
							continue;
						}
						JsonObject book = new JsonObject();
						book.addProperty("id", id);
						book.add("name", o.get("name"));
						book.add("completeState", o.get("completeState"));
						book.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/zybook3/u/p/gotoRead.php?bookId=" + id);
						books.add(book);
					}
				}
				if (!found)
				{
					throw new BackendServer.ApiException(404, "no such book");
				}
				JsonObject section = new JsonObject();
				section.add("books", books);
				JsonObject module = new JsonObject();
				module.add("section", section);
				JsonArray sections = new JsonArray();
				sections.add(module);
				JsonObject body = new JsonObject();
				body.add("bookInfo", info);
				body.add("sections", sections);
				return body;
			}
		});
	}

	/** A chapter's key: Base64 of SHA-1 over "bookId:chapterId". */
	static String token(int bookId, int chapterId) throws Exception
	{
		byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest((bookId + ":" + chapterId).getBytes("UTF-8"));
		return java.util.Base64.getEncoder().encodeToString(digest);
	}

	static JsonObject chapter(BackendServer server, int bookId, int chapterId)
	{
		JsonArray chapters = server.collection("chapters");
		synchronized (chapters)
		{
			for (JsonElement e : chapters)
			{
				JsonObject o = e.getAsJsonObject();
				if (o.get("bookId").getAsInt() == bookId && o.get("chapterId").getAsInt() == chapterId)
				{
					return o;
				}
			}
		}
		return null;
	}

	/** The book was free for a limited time (its freeLimitEnd, in ms) and that time has passed. */
	static boolean freeLimitEnded(BackendServer server, int bookId)
	{
		JsonArray books = server.collection("online_books");
		synchronized (books)
		{
			for (JsonElement e : books)
			{
				JsonObject o = e.getAsJsonObject();
				if (o.get("bookId").getAsInt() == bookId && o.has("freeLimitEnd"))
				{
					return o.get("freeLimitEnd").getAsLong() <= System.currentTimeMillis();
				}
			}
		}
		return false;
	}

	static boolean bought(BackendServer server, String usr, int bookId, int chapterId)
	{
		JsonArray orders = server.collection("orders");
		synchronized (orders)
		{
			for (JsonElement e : orders)
			{
				JsonObject o = e.getAsJsonObject();
				if (o.get("usr").getAsString().equals(usr) && o.get("bookId").getAsInt() == bookId
						&& (!o.has("chapterId") || o.get("chapterId").getAsInt() == chapterId))
				{
					return true;
				}
			}
		}
		return false;
	}

	static int chapterCount(BackendServer server, int bookId)
	{
		int count = 0;
		JsonArray chapters = server.collection("chapters");
		synchronized (chapters)
		{
			for (JsonElement e : chapters)
			{
				if (e.getAsJsonObject().get("bookId").getAsInt() == bookId)
					count++;
			}
		}
		return count;
	}

	/** For each asked id that is a stored book: its id, chapter count and whether it is complete. */
	private static JsonArray updates(BackendServer server, String ids, String idName, String countName)
	{
		JsonArray list = new JsonArray();
		for (String id : ids.split(","))
		{
			JsonArray books = server.collection("online_books");
			synchronized (books)
			{
				for (JsonElement e : books)
				{
					JsonObject book = e.getAsJsonObject();
					if (book.get("bookId").getAsString().equals(id.trim()))
					{
						JsonObject o = new JsonObject();
						o.addProperty(idName, book.get("bookId").getAsInt());
						o.addProperty(countName, chapterCount(server, book.get("bookId").getAsInt()));
						o.addProperty("completeState", book.has("completeState") ? book.get("completeState").getAsString() : "N");
						list.add(o);
					}
				}
			}
		}
		return list;
	}
}
