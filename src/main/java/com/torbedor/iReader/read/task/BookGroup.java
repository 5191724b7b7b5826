package com.torbedor.iReader.read.task;

import java.util.List;

/**
 * A group of recommended books; a view shows bookList from startIndex on.
 */
public class BookGroup
{
	public List<BookItem2> bookList;
	public int             startIndex;

	public static class BookItem2
	{
		public int    bookId;
		public String bookName;
		public String picUrl;
		public String desc;
	}
}
