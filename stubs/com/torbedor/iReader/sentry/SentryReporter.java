/*
 * Stand-in for the app's reporter to the Sentry error-tracking service, which is not here: it
 * records each alarm (title and tags) in memory.
 */
package com.torbedor.iReader.sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentryReporter
{
	private static final List<Map<String, String>> sReports = new ArrayList<>();

	public static synchronized void report(String title, HashMap<String, String> tags)
	{
		Map<String, String> report = new HashMap<>(tags == null ? new HashMap<String, String>() : tags);
		report.put("title", title);
		sReports.add(report);
	}

	public static synchronized List<Map<String, String>> getReports()
	{
		return new ArrayList<>(sReports);
	}
}
