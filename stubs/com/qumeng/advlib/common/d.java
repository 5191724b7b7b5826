// Stand-in for the QuMeng ad SDK's log and report helper (the SDK is not available here): it keeps
// the context and log level it is given, records the SDK-load reports and the errors logged, and
// runs delayed work on the main thread.
package com.qumeng.advlib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d
{
	private static Context context;
	private static int level;
	private static final List<Map<String, String>> loadReports = new ArrayList<>();
	private static final List<String> errors = new ArrayList<>();

	public static void a(Context ctx)
	{
		context = ctx;
	}

	public static void b(Context ctx, int logLevel)
	{
		level = logLevel;
	}

	public static int getLevel()
	{
		return level;
	}

	public static synchronized void a(Context ctx, String error)
	{
		errors.add(error);
	}

	public static void a(Runnable runnable, long delayMillis)
	{
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	/** A load that succeeded: from the remote jar or not, reloaded from the asset, the load start and cost. */
	public static void a(Context ctx, boolean remote, boolean reloaded, boolean errorReload, long start, long cost, Map<String, String> extras)
	{
		report(remote, reloaded, String.valueOf(start), extras);
	}

	/** A load that failed (start "unknow"). */
	public static void a(Context ctx, boolean remote, boolean reloaded, boolean errorReload, String start, long cost, Map<String, String> extras)
	{
		report(remote, reloaded, start, extras);
	}

	private static synchronized void report(boolean remote, boolean reloaded, String start, Map<String, String> extras)
	{
		Map<String, String> report = new HashMap<>(extras);
		report.put("remote", String.valueOf(remote));
		report.put("reloaded", String.valueOf(reloaded));
		report.put("start", start);
		loadReports.add(report);
	}

	public static synchronized List<Map<String, String>> getLoadReports()
	{
		return new ArrayList<>(loadReports);
	}
}
