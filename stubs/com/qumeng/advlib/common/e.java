// Stand-in for the QuMeng ad SDK's utilities (the SDK is not available here): stream copy, whether
// the host is built on AndroidX, and the current process's name.
package com.qumeng.advlib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class e
{
	public static void b(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
	}

	public static boolean a()
	{
		try
		{
			Class.forName("androidx.core.content.ContextCompat");
			return true;
		} catch (ClassNotFoundException notX)
		{
			return false;
		}
	}

	public static String c(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null)
		{
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
			{
				if (info.pid == Process.myPid())
				{
					return info.processName;
				}
			}
		}
		return null;
	}
}
