package com.torbedor.iReader.read.ui.bean;

/**
 * The last book read in the reader, as stored in PATH.getColdOpenBookFilePath() (JSON);
 * currentChapIndex is the chapter's number as shown (from 1).
 */
public class ColdBook
{
	public int bookId;
	public String bookName;
	public String currentChapName;
	public int currentChapIndex;
}
