package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;

/**
 * One page of a paragraph's ideas and the paragraph's total.
 */
public class IdeaListBean
{
	private int mTotalRecord;
	private ArrayList<IdeaItem> mIdeas;

	public void setTotalRecord(int total)
	{
		mTotalRecord = total;
	}

	public int getTotal()
	{
		return mTotalRecord;
	}

	public ArrayList<IdeaItem> getIdeas()
	{
		return mIdeas;
	}

	public void setIdeas(ArrayList<IdeaItem> ideas)
	{
		mIdeas = ideas;
	}
}
