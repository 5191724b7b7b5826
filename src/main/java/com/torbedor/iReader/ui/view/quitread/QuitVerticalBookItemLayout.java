package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;

import com.torbedor.iReader.read.task.BookGroup;

/**
 * A row of the vertical book list: a book item that reports its book as exposed once it is bound.
 */
public class QuitVerticalBookItemLayout extends QuitHorizontalPageItemLayout
{
	private OnBookExposeListener mExposeListener;

	public QuitVerticalBookItemLayout(Context context)
	{
		super(context);
	}

	public void bindBook(BookGroup.BookItem2 book)
	{
		setBook(book);
		setExpose(true);
		if (mExposeListener != null)
		{
			mExposeListener.onBookExpose(book);
		}
	}

	public void setOnBookExposeListener(OnBookExposeListener listener)
	{
		mExposeListener = listener;
	}
}
