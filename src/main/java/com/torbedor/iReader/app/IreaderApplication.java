package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.thirdplatform.push.PushStatusManager;

import fendevia.devicefraud.DeviceIdReporter;
import fendevia.dnsmanager.DnsManager;

/**
 * The application: keeps the process-wide instance and main-thread handler, and tells APP which
 * activity is in front.
 */
public class IreaderApplication extends Application
{
	private static IreaderApplication sInstance;
	/** True until the first activity pauses: later starts are warm. */
	public static boolean isColdStart = true;
	private Handler mHandler;

	public static IreaderApplication getInstance()
	{
		return sInstance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
		APP.init(this);
		DnsManager.getInstance().startCheckIfMainProcess();
		AppLifecycleManager.getInstance().init(this);
		fendevia.alarm.AlarmLooper.getInstance().addListener(new fendevia.alarm.BookUpdateCallback());
		fendevia.alarm.AlarmLooper.getInstance().addListener(new fendevia.alarm.AlarmCacheRefresher());
		fendevia.alarm.AlarmLooper.getInstance().scheduleAlarm();
		com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig.load();
		PushStatusManager.getInstance().start(this);
		DeviceIdReporter.initialize(this);
		if (Account.getInstance().hasLogin())
		{
			PrivilegeControl.getInstance().loadPrivilegeList();
		}
		Account.getInstance().addAccountChangeCallback(new IAccountChangeCallback()
		{
			@Override
			public boolean onBeforeAccountChange(String oldUserName, String newUserName)
			{
				PrivilegeControl.getInstance().onCleanup();
				return false;
			}

			@Override
			public boolean onAfterAccountChange(String oldUserName, String newUserName)
			{
				if (!newUserName.isEmpty())
				{
					PrivilegeControl.getInstance().loadPrivilegeList();
				}
				return false;
			}
		});
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				APP.setCurrActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
			}

			@Override
			public void onActivityResumed(Activity activity)
			{
				APP.setCurrActivity(activity);
				APP.sIsFontground = true;
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				isColdStart = false;
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
				if (APP.getCurrActivity() == activity)
				{
					APP.setCurrActivity(null);
				}
			}
		});
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	public Handler getMainHandler()
	{
		return mHandler;
	}

	public void post(Runnable r)
	{
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis)
	{
		mHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Runs at once on the main thread, or posts from any other thread.
	 */
	public void runOnUiThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			mHandler.post(r);
		}
	}

	public void runOnMainThread(Runnable r)
	{
		runOnUiThread(r);
	}

	public void postToUi(Runnable r)
	{
		mHandler.post(r);
	}
}
