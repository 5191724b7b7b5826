/*
 * Stand-in for the game SDK's ad config server, on the backend stand-in.
 *
 * /gamesdk/ad/bidding (app_id): the game's client-bidding config from collection
 *   gamesdk_ad_bidding ({"app_id","config":{"sys","adn_infos","rit_infos"},"apps":[..]}), as
 *   {"config":..,"apps":..}; an unknown app id gets code 40004.
 */
package com.torbedor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GameAdEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/gamesdk/ad/bidding", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				for (JsonObject o : server.visible("gamesdk_ad_bidding", request))
				{
					if (o.get("app_id").getAsString().equals(request.param("app_id", "")))
					{
						JsonObject body = new JsonObject();
						body.add("config", o.get("config"));
						body.add("apps", o.get("apps"));
						return body;
					}
				}
				throw new BackendServer.ApiException(40004, "no ad config for this app_id");
			}
		});
	}
}
