package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.BookGroup;

public interface OnBookClickListener
{
	void onBookClick(BookGroup.BookItem2 book);
}
