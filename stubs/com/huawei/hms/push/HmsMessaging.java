// Stand-in for Huawei push messaging's switch: it keeps whether push is on.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging
{
	private static final HmsMessaging sInstance = new HmsMessaging();
	private boolean mOn = true;

	public static HmsMessaging getInstance(Context context)
	{
		return sInstance;
	}

	public Task<Void> turnOnPush()
	{
		mOn = true;
		return new Task<Void>(true);
	}

	public Task<Void> turnOffPush()
	{
		mOn = false;
		return new Task<Void>(true);
	}

	public boolean isPushOn()
	{
		return mOn;
	}
}
