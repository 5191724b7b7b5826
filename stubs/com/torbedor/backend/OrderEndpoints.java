/*
 * Stand-in endpoints of the backend for chapter orders of serialized EPUB books: the read order
 * of a chapter (the fee preview asked with rt=3), the chapter's file, the order page and the
 * price-warning setting (collection fee_warns). A chapter is free when its "fee" is 0 or the
 * user's order is stored in orders; else its order asks for its "price" (10 when not given) and
 * the order page answers unpaid: nothing here buys.
 */
package com.torbedor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class OrderEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/epub/chapFile", new BackendServer.RawHandler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				int bookId = request.intParam("bid", 0);
				int chapterId = request.intParam("cid", 0);
				JsonObject chapter = ReaderEndpoints.chapter(server, bookId, chapterId);
				if (chapter == null || !free(server, request.usr, chapter))
				{
					// Not a 200 answer, so no file is written.
					throw new Exception(chapter == null ? "no such chapter" : "chapter not bought");
				}
				return new JsonPrimitive(chapter.get("name").getAsString() + "\n" + chapter.get("content").getAsString());
			}
		});
		server.register("/api/fee/chapOrder", new BackendServer.PageHandler()
		{
			@Override
			public String page(BackendServer.Request request)
			{
				JsonObject chapter = ReaderEndpoints.chapter(server, request.intParam("bid", 0), request.intParam("cid", 0));
				String name = chapter == null ? "" : chapter.get("name").getAsString();
				boolean bought = chapter != null && free(server, request.usr, chapter);
				return "<html><body><h3>" + name + "</h3><p>价格 " + price(chapter) + "</p><p>"
						+ (bought ? "已购买" : "未购买") + "</p></body></html>";
			}
		});
		server.register("/api/fee/warn", server.addHandler("fee_warns"));
	}

	/**
	 * The read order of a chapter: {"Result": action, "Data": {DownloadInfo, Charging, BookCatalog}}.
	 */
	static JsonObject readOrder(BackendServer server, BackendServer.Request request) throws BackendServer.ApiException
	{
		int bookId = request.intParam("bid", 0);
		int chapterId = request.intParam("cp", 0);
		JsonObject chapter = ReaderEndpoints.chapter(server, bookId, chapterId);
		if (chapter == null)
		{
			throw new BackendServer.ApiException(404, "no such chapter");
		}
		boolean free = free(server, request.usr, chapter);
		String base = "http://127.0.0.1:" + server.getPort();
		String query = "?bid=" + bookId + "&cid=" + chapterId + "&usr=" + request.usr;
		JsonObject info = new JsonObject();
		info.addProperty("BookId", bookId);
		info.addProperty("ChapterId", chapterId);
		info.addProperty("BookName", bookName(server, bookId));
		info.addProperty("Type", 2);
		info.addProperty("DownloadUrl", base + "/api/epub/chapFile" + query);
		JsonObject charging = new JsonObject();
		charging.addProperty("Price", free ? 0 : price(chapter));
		charging.addProperty("FeeType", free ? 0 : 1);
		charging.addProperty("OrderUrl", base + "/api/fee/chapOrder" + query);
		charging.addProperty("NextCacheMaxNum", 1);
		JsonObject catalog = new JsonObject();
		catalog.addProperty("BookId", bookId);
		JsonObject data = new JsonObject();
		data.add("DownloadInfo", info);
		data.add("Charging", charging);
		data.add("BookCatalog", catalog);
		JsonObject order = new JsonObject();
		order.addProperty("Result", "onlineReader");
		order.addProperty("Data", data.toString());
		return order;
	}

	private static boolean free(BackendServer server, String usr, JsonObject chapter)
	{
		return !chapter.has("fee") || chapter.get("fee").getAsInt() == 0
				|| ReaderEndpoints.bought(server, usr, chapter.get("bookId").getAsInt(), chapter.get("chapterId").getAsInt());
	}

	private static int price(JsonObject chapter)
	{
		return chapter != null && chapter.has("price") ? chapter.get("price").getAsInt() : 10;
	}

	private static String bookName(BackendServer server, int bookId)
	{
		for (JsonElement e : server.collection("online_books"))
		{
			JsonObject o = e.getAsJsonObject();
			if (o.get("bookId").getAsInt() == bookId && o.has("name"))
			{
				return o.get("name").getAsString();
			}
		}
		return String.valueOf(bookId);
	}
}
