package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The idea counts of a book's chapters: chapter id to (paragraph id or percent key to count),
 * the chapters the server answered for, and the ideas it sent along.
 */
public class IdeaNumBean
{
	private final TreeSet<Integer> mChapterIds = new TreeSet<Integer>();
	private final TreeSet<Integer> mIdeaChapterIds = new TreeSet<Integer>();
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mChapterNums = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
	private ArrayList<IdeaItem> mIdeaList = new ArrayList<IdeaItem>();

	public void addChapterId(int chapterId)
	{
		mChapterIds.add(chapterId);
	}

	public void addIdeaChapterId(int chapterId)
	{
		mIdeaChapterIds.add(chapterId);
	}

	public TreeSet<Integer> getChapterIds()
	{
		return mChapterIds;
	}

	public void setChapterNums(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> nums)
	{
		mChapterNums = nums;
	}

	public void setIdeaList(ArrayList<IdeaItem> list)
	{
		mIdeaList = list;
	}

	public ArrayList<IdeaItem> getIdeaList()
	{
		return mIdeaList;
	}

	/** The count map: chapter id to (group to count). */
	public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getIdeaMap()
	{
		return mChapterNums;
	}

	/** Takes the counts of a chapter merged from another answer. */
	public void putChapterNums(int chapterId, ConcurrentHashMap<Double, Integer> nums)
	{
		mChapterIds.add(chapterId);
		mChapterNums.put(chapterId, nums);
	}

	/** A group's whole list is loaded: its count becomes the list's total. */
	public void putChapterList(int chapterId, HashMap<Double, ArrayList<IdeaItem>> groups, int total)
	{
		ConcurrentHashMap<Double, Integer> nums = chapterNums(chapterId);
		for (Double group : groups.keySet())
		{
			nums.put(group, total);
		}
	}

	/** All pages of a range are loaded: each group's count becomes its list's size. */
	public void updateMap(int chapterId, HashMap<Double, ArrayList<IdeaItem>> groups, int total)
	{
		ConcurrentHashMap<Double, Integer> nums = chapterNums(chapterId);
		for (Map.Entry<Double, ArrayList<IdeaItem>> e : groups.entrySet())
		{
			nums.put(e.getKey(), e.getValue() == null ? 0 : e.getValue().size());
		}
	}

	private ConcurrentHashMap<Double, Integer> chapterNums(int chapterId)
	{
		ConcurrentHashMap<Double, Integer> nums = mChapterNums.get(chapterId);
		if (nums == null)
		{
			nums = new ConcurrentHashMap<Double, Integer>();
			mChapterNums.put(chapterId, nums);
		}
		return nums;
	}
}
