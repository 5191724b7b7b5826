// Stand-in for the Umeng push SDK's agent. Registration needs UMConfigure.init with an app key and
// a push secret; it hands back a device token made on the device and kept in its preferences.
// Alias and on/off are kept there too. Callbacks and messages come on the main thread; deliver()
// hands a message to the app's handler as the push service does.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent
{
	private static PushAgent sInstance;
	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private UmengMessageHandler mHandler;
	private String mResourcePackageName;
	private int mAppStarts;

	private PushAgent(Context context)
	{
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context)
	{
		if (sInstance == null) sInstance = new PushAgent(context);
		return sInstance;
	}

	public void onAppStart()
	{
		mAppStarts++;
	}

	public int getAppStartCount()
	{
		return mAppStarts;
	}

	public void setResourcePackageName(String name)
	{
		mResourcePackageName = name;
	}

	public void setMessageHandler(UmengMessageHandler handler)
	{
		mHandler = handler;
	}

	public void register(final UPushRegisterCallback callback)
	{
		if (!UMConfigure.isInit() || TextUtils.isEmpty(UMConfigure.getPushSecret()))
		{
			mMain.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onFailure("-1", "UMConfigure not initialised");
				}
			});
			return;
		}
		String token = mPrefs.getString("token", null);
		if (token == null)
		{
			token = "UM_" + UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString("token", token).putBoolean("on", true).apply();
		}
		final String deviceToken = token;
		mMain.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess(deviceToken);
			}
		});
	}

	public String getRegistrationId()
	{
		return mPrefs.getString("token", "");
	}

	public void setAlias(final String alias, String type, final UPushAliasCallback callback)
	{
		final boolean ok = !TextUtils.isEmpty(getRegistrationId()) && !TextUtils.isEmpty(alias);
		if (ok) mPrefs.edit().putString("alias_" + type, alias).apply();
		mMain.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMessage(ok, ok ? "" : "no device token");
			}
		});
	}

	public String getAlias(String type)
	{
		return mPrefs.getString("alias_" + type, null);
	}

	public void enable(final UPushSettingCallback callback)
	{
		mPrefs.edit().putBoolean("on", true).apply();
		mMain.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess();
			}
		});
	}

	public void disable(final IUmengCallback callback)
	{
		mPrefs.edit().putBoolean("on", false).apply();
		mMain.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess();
			}
		});
	}

	public void deliver(final UMessage message)
	{
		mMain.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mHandler != null && mPrefs.getBoolean("on", false)) mHandler.handleMessage(mContext, message);
			}
		});
	}
}
