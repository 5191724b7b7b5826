// Stand-in for the behaviour-collection platform's event reporter: it records each event in memory
// (read with getEvents()) and uploads nothing.
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BehaviorCollector
{
	private static final List<String[]> sEvents = Collections.synchronizedList(new ArrayList<String[]>());

	public static List<String[]> getEvents()
	{
		return sEvents;
	}

	public static void reportEvent(String page, String pageName, String pageKey, String block, String blockName,
			String position, String extra, Object tag)
	{
		sEvents.add(new String[] {page, pageName, pageKey, block, blockName, position, extra});
	}
}
