package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;

/**
 * The in-process broadcast bus. Receivers are called on the main thread, in descending order of
 * the priority of the filter they registered with. A broadcast sent on the main thread is
 * delivered before the send returns; one sent from another thread is posted to the main thread.
 */
public class ActionManager
{
	private static final ActionObservable sObservable = new ActionObservable();
	private static Handler                sMainHandler;

	public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter)
	{
		sObservable.register(receiver, filter);
	}

	public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver)
	{
		sObservable.unregister(receiver);
	}

	public static void sendBroadcast(Intent intent)
	{
		send(intent, false);
	}

	/**
	 * Like sendBroadcast, but a receiver may call abortBroadcast() to stop the receivers of lower
	 * priority from getting the intent.
	 */
	public static void sendOrderedBroadcast(Intent intent)
	{
		send(intent, true);
	}

	private static void send(final Intent intent, final boolean ordered)
	{
		if (intent == null)
		{
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			sObservable.dispatch(APP.getAppContext(), intent, ordered);
			return;
		}
		synchronized (ActionManager.class)
		{
			if (sMainHandler == null)
			{
				sMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		sMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				sObservable.dispatch(APP.getAppContext(), intent, ordered);
			}
		});
	}
}
