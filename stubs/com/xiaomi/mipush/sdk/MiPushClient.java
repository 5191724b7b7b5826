// Stand-in for the Xiaomi push SDK's client. Only Xiaomi and Redmi devices (Build.MANUFACTURER)
// have the push service; there registration hands back an id made on the device and kept in its
// preferences, elsewhere it fails with code 70000001. Results go, as broadcasts of
// PushMessageReceiver.ACTION, to the app's receiver; aliases are kept in the preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient
{
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";

	private static boolean isSupported()
	{
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		return m.equals("xiaomi") || m.equals("redmi");
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getApplicationContext().getSharedPreferences("mi_push", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey)
	{
		if (!isSupported())
		{
			send(context, "command", new MiPushCommandMessage(COMMAND_REGISTER, 70000001L, new ArrayList<String>()));
			return;
		}
		String regId = prefs(context).getString("regId", null);
		if (regId == null)
		{
			regId = "MI_" + UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("regId", regId).putBoolean("on", true).apply();
		}
		send(context, "command", new MiPushCommandMessage(COMMAND_REGISTER, 0L, Arrays.asList(regId)));
	}

	public static String getRegId(Context context)
	{
		return prefs(context).getString("regId", null);
	}

	public static List<String> getAllAlias(Context context)
	{
		return new ArrayList<>(prefs(context).getStringSet("alias", new LinkedHashSet<String>()));
	}

	public static void setAlias(Context context, String alias, String category)
	{
		Set<String> all = new LinkedHashSet<>(getAllAlias(context));
		boolean ok = getRegId(context) != null;
		if (ok)
		{
			all.add(alias);
			prefs(context).edit().putStringSet("alias", all).apply();
		}
		send(context, "command", new MiPushCommandMessage(COMMAND_SET_ALIAS, ok ? 0L : 70000001L, Arrays.asList(alias, category)));
	}

	public static void unsetAlias(Context context, String alias, String category)
	{
		Set<String> all = new LinkedHashSet<>(getAllAlias(context));
		all.remove(alias);
		prefs(context).edit().putStringSet("alias", all).apply();
		send(context, "command", new MiPushCommandMessage(COMMAND_UNSET_ALIAS, 0L, Arrays.asList(alias, category)));
	}

	public static void enablePush(Context context)
	{
		prefs(context).edit().putBoolean("on", true).apply();
	}

	public static void disablePush(Context context)
	{
		prefs(context).edit().putBoolean("on", false).apply();
	}

	/** Delivers a pass-through message to the app's receiver, as the push service does. */
	public static void deliver(Context context, MiPushMessage message)
	{
		send(context, "message", message);
	}

	private static void send(Context context, String key, Serializable value)
	{
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}
}
