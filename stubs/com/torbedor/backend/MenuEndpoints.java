package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /api/read/menuOperation?usr=&sign= answers the reader menu's banner: body.banner
 * {id, items:[{id, imgUrl, url, showUserType}]} from the stored collection menu_banners. An imgUrl
 * that is a plain file name names a picture of the data folder, answered with this server's address.
 */
class MenuEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/read/menuOperation", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonArray items = new JsonArray();
				for (JsonObject item : server.visible("menu_banners", request))
				{
					if (!item.get("imgUrl").getAsString().contains("://"))
					{
						item = item.deepCopy();
						item.addProperty("imgUrl", server.fileUrl(item.get("imgUrl").getAsString()));
					}
					items.add(item);
				}
				JsonObject banner = new JsonObject();
				banner.addProperty("id", 1);
				banner.add("items", items);
				JsonObject body = new JsonObject();
				body.add("banner", banner);
				return body;
			}
		});
	}
}
