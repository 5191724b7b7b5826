// Stand-in for the vivo push SDK's client. Push is supported only on vivo and iQOO devices
// (Build.MANUFACTURER); there turnOnPush succeeds, the registration id is made on the device and
// kept in its preferences, and aliases are kept there too. Results come on the main thread.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient
{
	private static PushClient sInstance;
	private final SharedPreferences mPrefs;
	private boolean mInitialized;

	private PushClient(Context context)
	{
		mPrefs = context.getApplicationContext().getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushClient getInstance(Context context)
	{
		if (sInstance == null) sInstance = new PushClient(context);
		return sInstance;
	}

	public void checkManifest() throws VivoPushException
	{
	}

	public boolean isSupport()
	{
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		return m.equals("vivo") || m.equals("iqoo");
	}

	public void initialize() throws VivoPushException
	{
		if (!isSupport()) throw new VivoPushException("push not supported on this device");
		mInitialized = true;
	}

	public String getRegId()
	{
		if (!mInitialized) return null;
		String id = mPrefs.getString("regId", null);
		if (id == null)
		{
			id = "VIVO_" + UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString("regId", id).apply();
		}
		return id;
	}

	public void turnOnPush(IPushActionListener listener)
	{
		boolean ok = mInitialized && getRegId() != null;
		if (ok) mPrefs.edit().putBoolean("on", true).apply();
		answer(listener, ok ? 0 : 101);
	}

	public void turnOffPush(IPushActionListener listener)
	{
		mPrefs.edit().putBoolean("on", false).apply();
		answer(listener, mInitialized ? 0 : 101);
	}

	public String getAlias()
	{
		return mPrefs.getString("alias", null);
	}

	public void bindAlias(String alias, IPushActionListener listener)
	{
		if (mInitialized) mPrefs.edit().putString("alias", alias).apply();
		answer(listener, mInitialized ? 0 : 101);
	}

	public void unBindAlias(String alias, IPushActionListener listener)
	{
		if (mInitialized && alias != null && alias.equals(getAlias())) mPrefs.edit().remove("alias").apply();
		answer(listener, mInitialized ? 0 : 101);
	}

	private static void answer(final IPushActionListener listener, final int state)
	{
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStateChanged(state);
			}
		});
	}
}
