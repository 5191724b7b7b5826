package com.torbedor.iReader.bookshelf.item;

/**
 * A book the user asked to be told about when its price drops: its price now and when added.
 */
public class PriceRemindBook
{
	public int    bookId;
	public String bookName;
	public String author;
	public double price;
	public double originalPrice;

	public boolean isDropped()
	{
		return price < originalPrice;
	}
}
