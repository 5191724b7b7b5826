/*
 * Backend stand-in endpoints of the downloads part: comic chapters ("cartoon_paints":
 * {"cartoonId","paintId","cartoonName","author","name","free","data" (the chapter's file,
 * base64)}) and
 * the reward-video reports the app sends ("reward_reports": what the request held).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DownloadEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/cartoon/paint", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				for (JsonElement e : server.collection("cartoon_paints"))
				{
					JsonObject paint = e.getAsJsonObject();
					if (paint.get("cartoonId").getAsString().equals(request.param("cartoonId", ""))
							&& paint.get("paintId").getAsString().equals(request.param("paintId", "")))
					{
						return paint;
					}
				}
				throw new BackendServer.ApiException(404, "no such chapter");
			}
		});
		server.register("/api/cartoon/paints", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				JsonArray list = new JsonArray();
				for (JsonElement e : server.collection("cartoon_paints"))
				{
					JsonObject paint = e.getAsJsonObject();
					if (paint.get("cartoonId").getAsString().equals(request.param("cartoonId", "")))
					{
						body.add("cartoonName", paint.get("cartoonName"));
						JsonObject item = paint.deepCopy();
						item.remove("data");
						list.add(item);
					}
				}
				body.add("list", list);
				return body;
			}
		});
		server.register("/api/reward/videoReport", server.addHandler("reward_reports"));
	}
}
