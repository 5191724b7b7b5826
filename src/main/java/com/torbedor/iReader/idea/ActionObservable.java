package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers registered with an IntentFilter, kept in descending filter priority. A broadcast goes
 * to every receiver whose filter lists the intent's action, highest priority first; in an ordered
 * broadcast a receiver may call abortBroadcast() to keep it from the ones after it.
 */
public class ActionObservable
{
	public static abstract class ActionReceiver
	{
		private boolean mOrdered;
		private boolean mAborted;

		public abstract void onReceive(Context context, Intent intent);

		public final void abortBroadcast()
		{
			if (mOrdered)
			{
				mAborted = true;
			}
		}

		public final boolean isOrderedBroadcast()
		{
			return mOrdered;
		}
	}

	private static class Entry
	{
		final ActionReceiver receiver;
		final IntentFilter   filter;

		Entry(ActionReceiver receiver, IntentFilter filter)
		{
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private final List<Entry> mEntries = new ArrayList<Entry>();

	public synchronized void register(ActionReceiver receiver, IntentFilter filter)
	{
		if (receiver == null || filter == null)
		{
			return;
		}
		unregister(receiver);
		int index = 0;
		// Equal priorities keep registration order.
		while (index < mEntries.size() && mEntries.get(index).filter.getPriority() >= filter.getPriority())
		{
			index++;
		}
		mEntries.add(index, new Entry(receiver, filter));
	}

	public synchronized void unregister(ActionReceiver receiver)
	{
		for (int i = mEntries.size() - 1; i >= 0; i--)
		{
			if (mEntries.get(i).receiver == receiver)
			{
				mEntries.remove(i);
			}
		}
	}

	/**
	 * Delivers to a snapshot of the matching receivers, so a receiver may unregister (or register
	 * another) while the broadcast is running. One that is unregistered before its turn is skipped.
	 */
	public void dispatch(Context context, Intent intent, boolean ordered)
	{
		String action = intent.getAction();
		List<ActionReceiver> targets = new ArrayList<ActionReceiver>();
		synchronized (this)
		{
			for (Entry entry : mEntries)
			{
				if (action != null && entry.filter.hasAction(action))
				{
					targets.add(entry.receiver);
				}
			}
		}
		for (ActionReceiver receiver : targets)
		{
			if (!isRegistered(receiver))
			{
				continue;
			}
			receiver.mOrdered = ordered;
			receiver.mAborted = false;
			receiver.onReceive(context, intent);
			boolean aborted = receiver.mAborted;
			receiver.mOrdered = false;
			receiver.mAborted = false;
			if (ordered && aborted)
			{
				break;
			}
		}
	}

	private synchronized boolean isRegistered(ActionReceiver receiver)
	{
		for (Entry entry : mEntries)
		{
			if (entry.receiver == receiver)
			{
				return true;
			}
		}
		return false;
	}
}
