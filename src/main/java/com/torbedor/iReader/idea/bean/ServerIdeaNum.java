package com.torbedor.iReader.idea.bean;

/**
 * The server's idea count of one paragraph (or percent key) of a chapter.
 */
public class ServerIdeaNum
{
	public int     bookId;
	public int     chapterId;
	public double  groupId;
	public boolean isParagraph;
	public int     num;
}
