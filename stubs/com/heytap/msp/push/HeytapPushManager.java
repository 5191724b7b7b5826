// Stand-in for the Heytap (OPPO) push SDK. Push is supported only on OPPO, OnePlus and realme
// devices (Build.MANUFACTURER); there register hands back a token made on the device and kept in
// its preferences. Results come on the main thread, as the SDK gives them.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager
{
	public static final int STATUS_ON = 0;
	public static final int STATUS_PAUSED = 1;

	private static Context sContext;
	private static ICallBackResultService sCallback;
	private static boolean sPaused;
	private static int sPermissionRequests;

	public static void init(Context context, boolean debug)
	{
		sContext = context.getApplicationContext();
	}

	public static boolean isSupportPush()
	{
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		return sContext != null && (m.equals("oppo") || m.equals("oneplus") || m.equals("realme"));
	}

	public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback)
	{
		sCallback = callback;
		final boolean ok = isSupportPush() && appKey != null && appSecret != null;
		final String token = ok ? getToken(context) : null;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onRegister(ok ? 0 : -1, token);
			}
		});
	}

	private static String getToken(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null)
		{
			token = "OPPO_" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).apply();
		}
		return token;
	}

	public static String getRegisterID()
	{
		return sContext == null || !isSupportPush() ? null : getToken(sContext);
	}

	public static void getPushStatus()
	{
		final ICallBackResultService cb = sCallback;
		if (cb == null) return;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				cb.onGetPushStatus(0, sPaused ? STATUS_PAUSED : STATUS_ON);
			}
		});
	}

	public static void pausePush()
	{
		sPaused = true;
	}

	public static void resumePush()
	{
		sPaused = false;
	}

	public static boolean isPaused()
	{
		return sPaused;
	}

	public static void requestNotificationPermission()
	{
		sPermissionRequests++;
	}

	public static int getPermissionRequestCount()
	{
		return sPermissionRequests;
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
