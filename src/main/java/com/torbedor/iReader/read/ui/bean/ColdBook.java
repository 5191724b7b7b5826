package com.torbedor.iReader.read.ui.bean;

/**
 * The last book opened at a cold start, as stored in PATH.getColdOpenBookFilePath() (JSON).
 */
public class ColdBook
{
	public int bookId;
	public String bookName;
	public String currentChapName;
	public int currentChapIndex;
}
