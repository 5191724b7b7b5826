/*
 * Stand-in for the account server (part of BackendServer): phone codes, phone login, password
 * reset and set, account info, phone binding. Collections: users ({"usr","phone","pwd","token",
 * "avatar"}) and pcodes ({"phone","pcode","sid","checked"}). A code is "sent" by storing it in
 * pcodes (no SMS here; tests read it from there). Signed requests carry usr, timestamp and
 * sign = md5(usr + timestamp + token).
 * Codes: 30001 bad phone, 30004 wrong phone or password, 30023 phone not registered (password reset, unless confirm=1),
 * 30002 wrong code, 30003 code not checked, 50000 signed out (bad sign).
 */
package com.torbedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.UUID;

public class AccountEndpoints
{
	static void register(final BackendServer server)
	{
		server.register("/account/pcode", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String phone = request.param("phone", "");
				if (!phone.matches("1\\d{10}"))
				{
					throw new BackendServer.ApiException(30001, "手机号格式不正确");
				}
				if ("1".equals(request.param("from", "0")) && find(server, "users", "phone", phone) == null
						&& !"1".equals(request.param("confirm", "")))
				{
					throw new BackendServer.ApiException(30023, "该手机号未注册");
				}
				JsonObject code = new JsonObject();
				code.addProperty("phone", phone);
				code.addProperty("pcode", String.format("%06d", new java.util.Random().nextInt(1000000)));
				code.addProperty("sid", UUID.randomUUID().toString());
				code.addProperty("checked", false);
				add(server, "pcodes", code);
				JsonObject body = new JsonObject();
				body.addProperty("sid", code.get("sid").getAsString());
				return body;
			}
		});
		server.register("/account/login", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				String type = request.param("type", "");
				String phone = request.param("phone", "");
				if ("BindPhone".equals(type))
				{
					JsonObject user = checkSign(server, request);
					checkCode(server, request.param("sid", ""), phone, request.param("pcode", ""));
					synchronized (server.collection("users"))
					{
						user.addProperty("phone", phone);
					}
					server.save("users");
					JsonObject body = new JsonObject();
					body.addProperty("phone", phone);
					return body;
				}
				if ("Password".equals(type))
				{
					JsonObject user = find(server, "users", "phone", phone);
					if (user == null || user.get("pwd").getAsString().isEmpty()
							|| !user.get("pwd").getAsString().equals(request.param("pwd", "")))
					{
						throw new BackendServer.ApiException(30004, "手机号或密码错误");
					}
					return signIn(server, user, false);
				}
				JsonObject code = checkCode(server, request.param("sid", ""), phone, request.param("pcode", ""));
				if ("ForgetPwd".equals(type))
				{
					// The code is checked; the password is set next with its sid.
					JsonObject body = new JsonObject();
					body.addProperty("sid", code.get("sid").getAsString());
					return body;
				}
				JsonObject user = find(server, "users", "phone", phone);
				boolean isNew = user == null;
				if (isNew)
				{
					user = newUser(server, phone);
				}
				return signIn(server, user, isNew);
			}
		});
		server.register("/account/password", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject code = find(server, "pcodes", "sid", request.param("sid", ""));
				if (code == null || !code.get("checked").getAsBoolean())
				{
					throw new BackendServer.ApiException(30003, "请先验证手机号");
				}
				String phone = code.get("phone").getAsString();
				JsonObject user = find(server, "users", "phone", phone);
				boolean forget = "1".equals(request.param("forget", "0"));
				if (user == null && forget)
				{
					throw new BackendServer.ApiException(30023, "该手机号未注册");
				}
				boolean isNew = user == null;
				if (isNew)
				{
					user = newUser(server, phone);
				}
				synchronized (server.collection("users"))
				{
					user.addProperty("pwd", request.param("pwd", ""));
				}
				server.save("users");
				remove(server, "pcodes", code);
				return forget ? new JsonObject() : signIn(server, user, isNew);
			}
		});
		server.register("/account/info", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				return info(checkSign(server, request));
			}
		});
		server.register("/account/phone", new BackendServer.Handler()
		{
			@Override
			public JsonElement handle(BackendServer.Request request) throws Exception
			{
				JsonObject body = new JsonObject();
				body.addProperty("phone", checkSign(server, request).get("phone").getAsString());
				return body;
			}
		});
	}

	/** The request's user when its sign matches that user's token; else 50000. */
	static JsonObject checkSign(BackendServer server, BackendServer.Request request) throws Exception
	{
		JsonObject user = find(server, "users", "usr", request.usr);
		String sign = request.param("sign", "");
		if (user == null || !sign.equals(md5(request.usr + request.param("timestamp", "") + user.get("token").getAsString())))
		{
			throw new BackendServer.ApiException(50000, "账号已下线");
		}
		return user;
	}

	private static JsonObject checkCode(BackendServer server, String sid, String phone, String pcode) throws Exception
	{
		JsonObject code = find(server, "pcodes", "sid", sid);
		if (code == null || !code.get("phone").getAsString().equals(phone) || !code.get("pcode").getAsString().equals(pcode))
		{
			throw new BackendServer.ApiException(30002, "验证码错误");
		}
		synchronized (server.collection("pcodes"))
		{
			code.addProperty("checked", true);
		}
		server.save("pcodes");
		return code;
	}

	private static JsonObject newUser(BackendServer server, String phone) throws Exception
	{
		JsonObject user = new JsonObject();
		user.addProperty("usr", "u" + phone.substring(phone.length() - 4) + UUID.randomUUID().toString().substring(0, 4));
		user.addProperty("phone", phone);
		user.addProperty("pwd", "");
		user.addProperty("token", "");
		user.addProperty("avatar", "");
		add(server, "users", user);
		return user;
	}

	private static JsonObject signIn(BackendServer server, JsonObject user, boolean isNew) throws Exception
	{
		synchronized (server.collection("users"))
		{
			user.addProperty("token", UUID.randomUUID().toString());
		}
		server.save("users");
		JsonObject body = info(user);
		body.addProperty("token", user.get("token").getAsString());
		body.addProperty("isNew", isNew);
		return body;
	}

	private static JsonObject info(JsonObject user)
	{
		JsonObject body = new JsonObject();
		body.addProperty("userName", user.get("usr").getAsString());
		body.addProperty("phone", user.get("phone").getAsString());
		body.addProperty("avatar", user.get("avatar").getAsString());
		return body;
	}

	static JsonObject find(BackendServer server, String name, String field, String value)
	{
		JsonArray a = server.collection(name);
		synchronized (a)
		{
			for (JsonElement e : a)
			{
				JsonObject o = e.getAsJsonObject();
				if (o.has(field) && o.get(field).getAsString().equals(value))
				{
					return o;
				}
			}
		}
		return null;
	}

	private static void add(BackendServer server, String name, JsonObject o) throws Exception
	{
		JsonArray a = server.collection(name);
		synchronized (a)
		{
			a.add(o);
		}
		server.save(name);
	}

	private static void remove(BackendServer server, String name, JsonObject o) throws Exception
	{
		JsonArray a = server.collection(name);
		synchronized (a)
		{
			a.remove(o);
		}
		server.save(name);
	}

	static String md5(String text) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
