package com.torbedor.iReader.account;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Request signing and account sync.
 */
public class AccountUtil
{
	/**
	 * Adds usr (when missing), timestamp and sign = md5(usr + timestamp + token) to params.
	 */
	public static void addSignParams(Map<String, String> params)
	{
		Account account = Account.getInstance();
		if (!params.containsKey("usr"))
		{
			params.put("usr", account.getUserName());
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.put("timestamp", timestamp);
		params.put("sign", md5(params.get("usr") + timestamp + account.getToken()));
	}

	public static void appendAccountParams(Map<String, String> params)
	{
		addSignParams(params);
	}

	public static void onNetworkConnected()
	{
		syncAccount();
	}

	/**
	 * Fetches the signed-in user's info from the server into Account. Nothing when no one is signed
	 * in.
	 */
	public static void syncAccount()
	{
		if (Account.getInstance().isLoggedIn())
		{
			new AccountQueryer().query();
		}
	}

	private static String md5(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
