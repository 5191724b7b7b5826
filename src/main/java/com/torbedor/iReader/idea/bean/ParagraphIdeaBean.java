package com.torbedor.iReader.idea.bean;

/**
 * Where a user's note (a highlight's remark) sits as a paragraph idea.
 */
public class ParagraphIdeaBean
{
	public int    bookId;
	public long   notesId;
	public int    noteType;
	public int    chapterId;
	public String chapterName;
	public double paragraphId;
	public int    paragraphOffset;
	public int    versionId;
	public int    floor;
}
