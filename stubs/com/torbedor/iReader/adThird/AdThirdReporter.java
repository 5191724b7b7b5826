// Stand-in for the third-party ad attribution SDK's launch report: it records each call in memory
// (read with getRecords()) and reports nothing.
package com.torbedor.iReader.adThird;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdThirdReporter
{
	private static final List<String[]> sRecords = Collections.synchronizedList(new ArrayList<String[]>());

	public static List<String[]> getRecords()
	{
		return sRecords;
	}

	public static void reportLaunch(String type, String from)
	{
		sRecords.add(new String[] {type, from});
	}
}
