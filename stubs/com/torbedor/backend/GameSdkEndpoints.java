/*
 * Stand-in for the game SDK's server (config, device sign-in) and the real-name identity
 * service, on the backend stand-in.
 *
 * /gamesdk/config (app_id): the game's options from collection gamesdk_config ({"app_id","data"}),
 *   as {"status":0,"server_timestamp":..,"data":{..}}; an unknown app id gets status 1.
 * /gamesdk/device/login (app_id, device_id): the device's player in collection gamesdk_users,
 *   created on first sign-in ({"app_id","device_id","uid","open_id"}); each sign-in gets a new token.
 * /gamesdk/realname/verify (app_id, device_id, name, card): code 40001 when the device is already
 *   verified; checks the ID card number (18 chars, check digit, a real birth date: else 40002) and
 *   a name of 2+ CJK or latin letters (else 40003). A good one is stored in gamesdk_realname;
 *   body {"adult":true|false} from the birth date.
 */
package com.torbedor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.UUID;

public class GameSdkEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/gamesdk/config", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request)
			{
				JsonObject body = new JsonObject();
				body.addProperty("server_timestamp", System.currentTimeMillis());
				for (JsonObject o : server.visible("gamesdk_config", request))
				{
					if (o.get("app_id").getAsString().equals(request.param("app_id", "")))
					{
						body.addProperty("status", 0);
						body.add("data", o.get("data"));
						return body;
					}
				}
				body.addProperty("status", 1);
				body.addProperty("message", "unknown app_id");
				return body;
			}
		});
		server.register("/gamesdk/device/login", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String device = request.param("device_id", "");
				if (device.isEmpty())
				{
					throw new BackendServer.ApiException(40000, "device_id missing");
				}
				JsonObject user = find(server, "gamesdk_users", request);
				if (user == null)
				{
					user = new JsonObject();
					user.addProperty("app_id", request.param("app_id", ""));
					user.addProperty("device_id", device);
					user.addProperty("uid", String.valueOf(server.collection("gamesdk_users").size() + 1));
					user.addProperty("open_id", UUID.randomUUID().toString().replace("-", ""));
					add(server, "gamesdk_users", user);
				}
				JsonObject body = user.deepCopy();
				body.addProperty("token", UUID.randomUUID().toString());
				return body;
			}
		});
		server.register("/gamesdk/realname/verify", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String name = request.param("name", "").trim();
				String card = request.param("card", "").trim().toUpperCase();
				synchronized (server.collection("gamesdk_realname"))
				{
					for (JsonElement e : server.collection("gamesdk_realname"))
					{
						if (e.getAsJsonObject().get("device_id").getAsString().equals(request.param("device_id", "")))
						{
							throw new BackendServer.ApiException(40001, "已完成实名认证");
						}
					}
				}
				LocalDate birth = birthDate(card);
				if (birth == null)
				{
					throw new BackendServer.ApiException(40002, "身份证号码不正确");
				}
				if (!name.matches("[\\p{IsHan}A-Za-z·. ]{2,30}"))
				{
					throw new BackendServer.ApiException(40003, "姓名与身份证号不匹配");
				}
				boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
				JsonObject record = new JsonObject();
				record.addProperty("app_id", request.param("app_id", ""));
				record.addProperty("device_id", request.param("device_id", ""));
				record.addProperty("name", name);
				record.addProperty("adult", adult);
				add(server, "gamesdk_realname", record);
				JsonObject body = new JsonObject();
				body.addProperty("adult", adult);
				return body;
			}
		});
	}

	private static JsonObject find(BackendServer server, String name, BackendServer.Request request)
	{
		List<JsonObject> list = server.visible(name, request);
		return list.isEmpty() ? null : list.get(0);
	}

	private static void add(BackendServer server, String name, JsonObject record) throws IOException
	{
		synchronized (server.collection(name))
		{
			server.collection(name).add(record);
		}
		server.save(name);
	}

	/** The birth date of a valid 18-character ID card number (check digit included), else null. */
	static LocalDate birthDate(String card)
	{
		if (!card.matches("\\d{17}[\\dX]"))
		{
			return null;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++)
		{
			sum += (card.charAt(i) - '0') * weights[i];
		}
		if ("10X98765432".charAt(sum % 11) != card.charAt(17))
		{
			return null;
		}
		try
		{
			LocalDate date = LocalDate.parse(card.substring(6, 14),
					DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
			return date.isAfter(LocalDate.now()) ? null : date;
		} catch (Exception e)
		{
			return null;
		}
	}
}
