// Stand-in for the QuMeng ad SDK's init config (the SDK is not available here): the host's context
// and version name.
package com.qumeng.advlib.core;

import android.content.Context;

public class QMConfig
{
	private final Context context;
	private final String versionName;

	public QMConfig(Context context, String versionName)
	{
		this.context = context;
		this.versionName = versionName;
	}

	public Context getContext()
	{
		return context;
	}

	public String getVersionName()
	{
		return versionName;
	}
}
