package com.torbedor.iReader.tools;

import android.content.Context;
import android.util.Log;

import com.torbedor.iReader.app.APP;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Thin wrapper over android.util.Log with the app's default tag.
 */
public class LOG
{
	private static final String TAG = "iReader";
	private static final String LOG_FILE = "log.txt";

	public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";

	public enum LEVEL
	{
		INFO
	}

	public static void D(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void I(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg, Throwable tr)
	{
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void APM_D(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void v(String msg)
	{
		Log.v(TAG, String.valueOf(msg));
	}

	public static void e(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable tr)
	{
		Log.e(TAG, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
	}

	public static void e(String msg, Throwable tr)
	{
		Log.e(TAG, String.valueOf(msg), tr);
	}

	/**
	 * Appends one line to log.txt in the app's files folder.
	 */
	public static void log2File(String msg)
	{
		Context context = APP.getAppContext();
		if (context == null)
		{
			return;
		}
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(new java.io.File(context.getFilesDir(), LOG_FILE), true);
			writer.write(System.currentTimeMillis() + " " + msg + "\n");
		}
		catch (IOException e)
		{
			Log.e(TAG, "log2File", e);
		}
		finally
		{
			FILE.close(writer);
		}
	}
}
