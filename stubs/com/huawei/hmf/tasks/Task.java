// Stand-in for Huawei's asynchronous task: already finished, with success or failure; listeners
// are called on the main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
	private final boolean mSuccessful;

	public Task(boolean successful)
	{
		mSuccessful = successful;
	}

	public boolean isSuccessful()
	{
		return mSuccessful;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
