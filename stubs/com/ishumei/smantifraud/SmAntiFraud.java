// Stand-in for the Shumei device-risk SDK: create() makes a device id on the device (kept in its
// preferences) and, as the SDK's server would, confirms it to the registered callback from
// another thread after a round trip; an option without organization fails with error code -1.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class SmAntiFraud
{
	public interface IServerSmidCallback
	{
		void onError(int errorCode);

		void onSuccess(String smId);
	}

	public static class SmOption
	{
		String organization;
		String appId;
		String publicKey;
		Set<String> notCollect;

		public void setOrganization(String organization)
		{
			this.organization = organization;
		}

		public void setAppId(String appId)
		{
			this.appId = appId;
		}

		public void setPublicKey(String publicKey)
		{
			this.publicKey = publicKey;
		}

		public void setNotCollect(Set<String> notCollect)
		{
			this.notCollect = notCollect;
		}
	}

	private static IServerSmidCallback sCallback;
	private static volatile String sDeviceId = "";

	public static void registerServerIdCallback(IServerSmidCallback callback)
	{
		sCallback = callback;
	}

	public static void create(Context context, final SmOption option)
	{
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("smantifraud", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null)
		{
			id = "SM" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("id", id).apply();
		}
		final String deviceId = id;
		final IServerSmidCallback callback = sCallback;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// the server's answer comes after a round trip, not while create() still runs
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					return;
				}
				if (option.organization == null || option.organization.isEmpty())
				{
					if (callback != null) callback.onError(-1);
					return;
				}
				sDeviceId = deviceId;
				if (callback != null) callback.onSuccess(deviceId);
			}
		}).start();
	}

	public static String getDeviceId()
	{
		return sDeviceId;
	}
}
