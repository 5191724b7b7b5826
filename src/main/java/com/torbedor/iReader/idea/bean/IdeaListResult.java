package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of percent ideas, by percent key, and the range's total.
 */
public class IdeaListResult
{
	private int mTotal;
	private HashMap<Double, ArrayList<IdeaItem>> mIdeaMap;

	public int getTotal()
	{
		return mTotal;
	}

	public void setTotal(int total)
	{
		mTotal = total;
	}

	public HashMap<Double, ArrayList<IdeaItem>> getIdeaMap()
	{
		return mIdeaMap;
	}

	public void setIdeaMap(HashMap<Double, ArrayList<IdeaItem>> ideaMap)
	{
		mIdeaMap = ideaMap;
	}
}
