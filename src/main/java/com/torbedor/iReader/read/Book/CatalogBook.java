package com.torbedor.iReader.read.Book;

/**
 * An online book read chapter by chapter (types 10 and 24): its catalog and whether the book is
 * finished.
 */
public class CatalogBook extends BookContext
{
	protected boolean mBookOver;

	public CatalogBook(BookItem bookItem)
	{
		super(bookItem);
	}

	public void initCatalog()
	{
		mBookOver = mBookItem.mBookOverStatus == 1;
	}

	public boolean isBookOver()
	{
		return mBookOver;
	}
}
