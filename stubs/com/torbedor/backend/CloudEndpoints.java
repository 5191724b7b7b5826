/*
 * Stand-in endpoints of the app's backend for the cloud shelf ("my books"): the user's cloud
 * books, bought audio albums, reserves, book details and book files, serial EPUB pack orders.
 *
 * Collections: cloud_books {usr, bookid, name, author, ctime "yyyy-MM-dd HH:mm:ss", lcid, type,
 * status, relEbkId, isAsset, serial}, voice_assets {usr, id, type, name, author, time},
 * cloud_reserves {usr, id, reserveId, name, author, picUrl, createTime, isbn, bookUrl, buyUrl,
 * bottom, isShelf, purchasable}, book_files {bookId, content}, pack_orders {usr, bookId},
 * cloud_note_books {usr, unique, name, bookType, updatetime, readpercent, readpostion},
 * cloud_notes {usr, book, notesType (1 bookmark, 2 highlight, 3 idea), uniquecheck, summary,
 * remark, positionstart, positionend, marktime, markpostion}.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudEndpoints
{
	static void register(final BackendServer server)
	{
		// Books changed after lastTime (ms; 0 = all), with the time to ask from next.
		server.register("/api/cloud/bookList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				long lastTime = Long.parseLong(request.param("lastTime", "0"));
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JsonArray books = new JsonArray();
				long syncTime = lastTime;
				for (JsonObject o : server.visible("cloud_books", request))
				{
					long time = format.parse(o.get("ctime").getAsString()).getTime();
					if (time > lastTime)
					{
						books.add(o);
						syncTime = Math.max(syncTime, time);
					}
				}
				JsonObject body = new JsonObject();
				body.add("books", books);
				body.addProperty("total", books.size());
				body.addProperty("syncTime", syncTime);
				return body;
			}
		});
		server.register("/api/cloud/deleteBooks", removeByIds(server, "cloud_books", "bookid", "bookIds"));
		server.register("/api/cloud/deleteReserve", removeByIds(server, "cloud_reserves", "reserveId", "reserveIds"));
		server.register("/api/cloud/reserveList", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray list = new JsonArray();
				for (JsonObject o : server.visible("cloud_reserves", request))
				{
					list.add(o);
				}
				JsonObject body = new JsonObject();
				body.addProperty("tipMessage", "");
				body.add("bookList", list);
				return body;
			}
		});
		server.register("/api/voice/assetList", server.listHandler("voice_assets"));
		// A book's notes: the book's fields, its bookmarks and its highlights and ideas.
		server.register("/api/cloud/notes", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws BackendServer.ApiException
			{
				String uuid = request.param("bookUuid", "");
				JsonObject body = null;
				for (JsonObject o : server.visible("cloud_note_books", request))
				{
					if (o.get("unique").getAsString().equals(uuid))
					{
						body = o.deepCopy();
					}
				}
				if (body == null)
				{
					throw new BackendServer.ApiException(1, "no such book");
				}
				JsonArray marks = new JsonArray();
				JsonArray notes = new JsonArray();
				for (JsonObject o : server.visible("cloud_notes", request))
				{
					if (o.get("book").getAsString().equals(uuid))
					{
						(o.get("notesType").getAsInt() == 1 ? marks : notes).add(o);
					}
				}
				body.add("bookmarks", marks);
				body.add("booknotes", notes);
				return body;
			}
		});
		server.register("/api/cloud/deleteNotes", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String uuid = request.param("bookUuid", "");
				String type = request.param("notesType", "");
				Set<String> ids = new HashSet<String>(Arrays.asList(request.param("uniquecheks", "").split(",")));
				JsonArray a = server.collection("cloud_notes");
				int removed = 0;
				for (JsonObject o : server.visible("cloud_notes", request))
				{
					if (o.get("book").getAsString().equals(uuid) && o.get("notesType").getAsString().equals(type)
							&& ids.contains(o.get("uniquecheck").getAsString()))
					{
						synchronized (a)
						{
							removed += a.remove(o) ? 1 : 0;
						}
					}
				}
				server.save("cloud_notes");
				JsonObject body = new JsonObject();
				body.addProperty("removed", removed);
				return body;
			}
		});
		// Whether the book is among the user's assets: {"code":0,"mes":true|false}.
		server.register("/api/cloud/existAssetBook", new BackendServer.RawHandler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject answer = new JsonObject();
				answer.addProperty("mes", findBook(server, request) != null);
				return answer;
			}
		});
		// A cloud book's detail: {"code":0,"res":{"bookInfo":"<json text>"}}.
		server.register("/api/cloud/bookDetail", new BackendServer.RawHandler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws BackendServer.ApiException
			{
				JsonObject book = findBook(server, request);
				if (book == null)
				{
					throw new BackendServer.ApiException(1, "no such book");
				}
				String id = book.get("bookid").getAsString();
				boolean serial = book.has("serial") && book.get("serial").getAsBoolean();
				JsonObject info = new JsonObject();
				info.addProperty("bookid", id);
				info.addProperty("name", book.get("name").getAsString().replaceAll("\\.[^.]*$", ""));
				info.addProperty("type", book.get("type").getAsInt());
				info.addProperty("downloadUrl", "http://127.0.0.1:" + server.getPort() + "/api/cloud/bookFile?bookId=" + id);
				info.addProperty("updatetime", book.get("ctime").getAsString());
				info.addProperty("suffix", serial ? "zyepub" : "txt");
				info.addProperty("author", book.has("author") ? book.get("author").getAsString() : "");
				JsonObject catalog = new JsonObject();
				catalog.addProperty("downloadType", serial ? 1 : 0);
				catalog.addProperty("bookType", serial ? 1 : 0);
				info.addProperty("bookCatalog", catalog.toString());
				JsonObject res = new JsonObject();
				res.addProperty("bookInfo", info.toString());
				JsonObject answer = new JsonObject();
				answer.add("res", res);
				return answer;
			}
		});
		// The book file's text, as it is; HTTP 404 when there is none.
		server.register("/api/cloud/bookFile", new BackendServer.RawHandler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws BackendServer.ApiException
			{
				for (JsonObject o : server.visible("book_files", request))
				{
					return new JsonPrimitive(o.get("content").getAsString());
				}
				throw new BackendServer.FileNotFound("no such file");
			}
		});
		// Serial EPUB chapter packs: bought only when the user has an order for the book.
		server.register("/api/epub/packFee", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				body.addProperty("bought", !server.visible("pack_orders", request).isEmpty());
				return body;
			}
		});
	}

	private static JsonObject findBook(BackendServer server, BackendServer.Request request)
	{
		String id = request.param("bookId", "");
		for (JsonObject o : server.visible("cloud_books", request))
		{
			if (o.get("bookid").getAsString().equals(id))
			{
				return o;
			}
		}
		return null;
	}

	/** Removes the user's records whose field is one of the comma-separated ids of the param. */
	private static BackendServer.Handler removeByIds(final BackendServer server, final String name, final String field, final String param)
	{
		return new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				Set<String> ids = new HashSet<String>(Arrays.asList(request.param(param, "").split(",")));
				JsonArray a = server.collection(name);
				int removed = 0;
				List<JsonObject> mine = server.visible(name, request);
				synchronized (a)
				{
					for (JsonObject o : mine)
					{
						if (o.has(field) && ids.contains(o.get(field).getAsString()) && a.remove(o))
						{
							removed++;
						}
					}
				}
				server.save(name);
				JsonObject body = new JsonObject();
				body.addProperty("removed", removed);
				return body;
			}
		};
	}
}
