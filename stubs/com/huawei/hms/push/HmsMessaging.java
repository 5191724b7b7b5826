// Stand-in for Huawei push messaging's switch: turning push on or off always succeeds.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging
{
	private static final HmsMessaging sInstance = new HmsMessaging();

	public static HmsMessaging getInstance(Context context)
	{
		return sInstance;
	}

	public Task<Void> turnOnPush()
	{
		return new Task<Void>(true);
	}

	public Task<Void> turnOffPush()
	{
		return new Task<Void>(true);
	}
}
