package com.torbedor.iReader.idea.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own percent ideas counted per chapter and percent (a fraction of the chapter).
 */
public class PercentIdeaStats
{
	/** Notes at one percent: all of them, and those that are not private (type 2). */
	public static class Counts
	{
		public int total;
		public int normal;
	}

	private final HashMap<Integer, HashMap<Double, Counts>> mMap;

	public PercentIdeaStats(HashMap<Integer, HashMap<Double, Counts>> map)
	{
		mMap = map == null ? new HashMap<Integer, HashMap<Double, Counts>>() : map;
	}

	/** Notes in (start, end] of the chapter: the private ones, or all of them. */
	public int countNum(int chapterId, Double end, Double start, boolean privateOnly)
	{
		HashMap<Double, Counts> chapter = mMap.get(chapterId);
		int num = 0;
		if (chapter == null || end == null || start == null)
		{
			return 0;
		}
		for (Map.Entry<Double, Counts> e : chapter.entrySet())
		{
			if (e.getKey() > start && e.getKey() <= end)
			{
				num += privateOnly ? e.getValue().total - e.getValue().normal : e.getValue().total;
			}
		}
		return num;
	}
}
