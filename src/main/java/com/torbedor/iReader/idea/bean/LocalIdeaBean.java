package com.torbedor.iReader.idea.bean;

/**
 * A note the user wrote on this device (a highlight's remark or a percent idea).
 */
public class LocalIdeaBean
{
	public int    bookId;
	public String unique;
	public String remark;
	/** Time of the note, ms; lists sort by it. */
	public long   style;

	public String getUnique()
	{
		return unique;
	}
}
