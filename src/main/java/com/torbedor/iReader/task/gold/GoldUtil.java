package com.torbedor.iReader.task.gold;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the gold (reward) tasks.
 */
public class GoldUtil
{
	/**
	 * Splits an authorization result of the form "key=value&key=value" (as the Alipay sign-in
	 * hands it back) into its pairs. A pair without '=' is kept with an empty value.
	 */
	public static Map<String, String> parseAuthResult(String authResult)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(authResult))
		{
			return map;
		}
		for (String pair : authResult.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq < 0)
			{
				map.put(pair, "");
			}
			else
			{
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
