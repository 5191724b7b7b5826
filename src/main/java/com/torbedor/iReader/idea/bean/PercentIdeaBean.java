package com.torbedor.iReader.idea.bean;

/**
 * A user's idea on a position of the book given as a percent of its chapter.
 */
public class PercentIdeaBean extends LocalIdeaBean
{
	public int    id;
	public int    chapterId;
	public String chapterName;
	public String positionS;
	public String positionE;
	public String summary;
	public double percent;
	public int    noteType;
	public int    floor;
}
