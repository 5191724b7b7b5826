package com.torbedor.iReader.read.ui.bean;

/**
 * A recommended book: cover, name, rating (0: none) and the gold coins reading it earns.
 */
public class RecommendBookInfo
{
	private int    bookId;
	private String bookName;
	private String picUrl;
	private float  bookRating;
	private int    coinNum;

	public RecommendBookInfo(int bookId, String bookName, String picUrl, float bookRating, int coinNum)
	{
		this.bookId = bookId;
		this.bookName = bookName;
		this.picUrl = picUrl;
		this.bookRating = bookRating;
		this.coinNum = coinNum;
	}

	public int getBookId()
	{
		return bookId;
	}

	public String getBookName()
	{
		return bookName;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public float getBookRating()
	{
		return bookRating;
	}

	public int getCoinNum()
	{
		return coinNum;
	}
}
