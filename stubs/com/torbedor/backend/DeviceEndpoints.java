/*
 * Stand-in endpoint of the app's backend for the device-risk id (part of BackendServer's
 * stand-in): /api/device/report keeps the user's device id (smboxid) in collection device_ids
 * {usr, smboxid}, one per user; no user or id answers code 1.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class DeviceEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/api/device/report", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String id = request.param("smboxid", "");
				if (request.usr.isEmpty() || id.isEmpty())
				{
					throw new BackendServer.ApiException(1, "user and smboxid needed");
				}
				JsonObject record = new JsonObject();
				record.addProperty("usr", request.usr);
				record.addProperty("smboxid", id);
				JsonArray all = server.collection("device_ids");
				synchronized (all)
				{
					for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); )
					{
						if (it.next().getAsJsonObject().get("usr").getAsString().equals(request.usr)) it.remove();
					}
					all.add(record);
				}
				server.save("device_ids");
				return record;
			}
		});
	}
}
