package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/**
 * A highlight the reader keeps for a passage; with a remark it is one of the user's paragraph
 * ideas.
 */
public class BookHighLight extends LocalIdeaBean
{
	public long   id;
	public String positionS;
	public String positionE;
	public String summary;
	public int    color;
	/** The paragraph idea this highlight stands on, or null. */
	public Idea   mIdea;
	/** 1 when only the user sees the remark. */
	public int    privateFlag;

	public boolean isPrivate()
	{
		return privateFlag == 1;
	}

	public static class Idea
	{
		public Double paragraphId;
	}
}
