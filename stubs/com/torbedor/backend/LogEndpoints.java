/*
 * Stand-in endpoints of the app's log server (part of BackendServer's stand-in):
 * POST /log_agent/pflog?user_id=&ts=[&encrypt_method=1] takes the uploaded log archive as the raw
 * body. A plain upload must be a zip archive; an encrypted one the frame
 * int keyLength | {"AesKey":..., "encrypt_method":"1"} | int dataLength | data (big-endian ints).
 * The body is kept as logs/<user_id>-<ts>.bin in the data folder and described in collection
 * log_uploads {usr, ts, size, encrypted, entries}; a malformed upload answers code 1.
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class LogEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/log_agent/pflog", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				byte[] body = request.body;
				if (body == null || body.length == 0)
				{
					throw new BackendServer.ApiException(1, "empty upload");
				}
				JsonObject record = new JsonObject();
				record.addProperty("usr", request.param("user_id", ""));
				record.addProperty("ts", request.param("ts", ""));
				record.addProperty("size", body.length);
				boolean encrypted = "1".equals(request.param("encrypt_method", ""));
				record.addProperty("encrypted", encrypted);
				if (encrypted)
				{
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
					try
					{
						byte[] key = new byte[in.readInt()];
						in.readFully(key);
						JsonObject keyJson = JsonParser.parseString(new String(key, StandardCharsets.UTF_8)).getAsJsonObject();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						if (!keyJson.has("AesKey") || in.available() != 0)
						{
							throw new IllegalArgumentException();
						}
						record.addProperty("dataSize", data.length);
					}
					catch (Exception e)
					{
						throw new BackendServer.ApiException(1, "bad encrypted frame");
					}
				}
				else
				{
					JsonArray entries = new JsonArray();
					ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
					for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
					{
						entries.add(e.getName());
					}
					if (entries.size() == 0)
					{
						throw new BackendServer.ApiException(1, "not a zip archive");
					}
					record.add("entries", entries);
				}
				File dir = new File(server.getDataDir(), "logs");
				dir.mkdirs();
				Files.write(new File(dir, record.get("usr").getAsString() + "-" + record.get("ts").getAsString() + ".bin").toPath(), body);
				JsonArray all = server.collection("log_uploads");
				synchronized (all)
				{
					all.add(record);
				}
				server.save("log_uploads");
				return record;
			}
		});
	}
}
