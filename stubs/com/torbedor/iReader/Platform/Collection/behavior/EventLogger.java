// Stand-in for the behaviour-collection platform's event log: it records each entry in memory (read
// with getRecords()) and uploads nothing.
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventLogger
{
	private static final List<Object[]> sRecords = Collections.synchronizedList(new ArrayList<Object[]>());

	public static List<Object[]> getRecords()
	{
		return sRecords;
	}

	public static void log(String tag, String message, LOG.LEVEL level)
	{
		sRecords.add(new Object[] {tag, message, level});
	}
}
