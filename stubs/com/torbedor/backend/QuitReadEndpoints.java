/*
 * Stand-in endpoint of the backend for the books recommended when the user leaves the reader:
 * /api/read/quitRecommend?bookId= answers {"style":n,"books":[...]} with the records of the
 * collection quit_books ({"bookId","name","pic","desc","rating","coin"}) other than the book being
 * left, and the style of the first record of quit_style ({"style":1|2|3}; 1 when there is none).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class QuitReadEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/read/quitRecommend", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				String bookId = request.param("bookId", "0");
				JsonArray books = new JsonArray();
				JsonArray all = server.collection("quit_books");
				synchronized (all)
				{
					for (JsonElement e : all)
					{
						if (!e.getAsJsonObject().get("bookId").getAsString().equals(bookId))
						{
							books.add(e);
						}
					}
				}
				int style = 1;
				JsonArray styles = server.collection("quit_style");
				synchronized (styles)
				{
					if (styles.size() > 0)
					{
						style = styles.get(0).getAsJsonObject().get("style").getAsInt();
					}
				}
				JsonObject body = new JsonObject();
				body.addProperty("style", style);
				body.add("books", books);
				return body;
			}
		});
	}
}
