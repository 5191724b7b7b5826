package com.torbedor.iReader.read.util;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Third-party authorization events: the outcome is reported, and the page's callback runs when the
 * authorization has finished.
 */
public class AuthEventUtil
{
	public static void reportAuthResult(String platform, String position, boolean success, int type, String msg,
			boolean fromPage)
	{
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("platform", platform);
		map.put("position", position);
		map.put("result", success ? "1" : "0");
		map.put("type", String.valueOf(type));
		map.put("msg", msg);
		map.put("from", fromPage ? "page" : "app");
		BEvent.event("auth_result", map);
	}

	public static void runOnAuthFinish(String platform, Runnable action)
	{
		action.run();
	}
}
