/*
 * Stand-in for the crash/APM SDK's settings server, on the backend stand-in.
 *
 * /apm/settings (aid): the crash config for the app from collection apm_settings
 *   ({"aid","config":[{"module","update_interval"}..]}), as {"config":[..]}; an app without its own
 *   entry gets the entry with aid "default".
 */
package com.torbedor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApmEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/apm/settings", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject fallback = null;
				for (JsonElement e : server.collection("apm_settings"))
				{
					JsonObject o = e.getAsJsonObject();
					String aid = o.get("aid").getAsString();
					if (aid.equals(request.param("aid", "")))
					{
						fallback = o;
						break;
					}
					if (aid.equals("default"))
					{
						fallback = o;
					}
				}
				if (fallback == null)
				{
					throw new BackendServer.ApiException(40004, "no settings");
				}
				JsonObject body = new JsonObject();
				body.add("config", fallback.get("config"));
				return body;
			}
		});
	}
}
