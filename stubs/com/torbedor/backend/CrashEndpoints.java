/*
 * Stand-in for the crash SDK's report server, on the backend stand-in: /apm/crash keeps each
 * crash report posted (a JSON body) in collection crash_reports; a body that is no JSON object
 * answers code 1.
 */
package com.torbedor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

class CrashEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/apm/crash", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonElement report;
				try
				{
					report = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
				} catch (RuntimeException e)
				{
					report = null;
				}
				if (report == null || !report.isJsonObject())
				{
					throw new BackendServer.ApiException(1, "crash report needed");
				}
				com.google.gson.JsonArray all = server.collection("crash_reports");
				synchronized (all)
				{
					all.add(report);
				}
				server.save("crash_reports");
				return new JsonObject();
			}
		});
	}
}
