package com.torbedor.iReader.read.TtsNew;

/**
 * The book being read aloud, as the read-aloud player sets it; none (book and chapter -1) while
 * nothing is read aloud.
 */
public class TtsManager
{
	public static class CurrentTts
	{
		public Object bookInfo;
		public int    bookId    = -1;
		public int    chapterId = -1;
	}

	private static CurrentTts sCurrent;

	public static void setCurrentTts(CurrentTts current)
	{
		sCurrent = current;
	}

	public static CurrentTts getCurrentTts()
	{
		return sCurrent;
	}

	public static int getBookId()
	{
		return sCurrent == null ? -1 : sCurrent.bookId;
	}

	public static int getChapterId()
	{
		return sCurrent == null ? -1 : sCurrent.chapterId;
	}
}
