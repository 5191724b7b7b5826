/*
 * Stand-in for the native layout engine: one catalog entry.
 */
package com.torbedor.iReader.JNI.parser;

public class ChapterItem
{
	private final int    mId;
	private final String mName;

	public ChapterItem(int id, String name)
	{
		mId = id;
		mName = name;
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}
}
