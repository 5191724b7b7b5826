package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.BookGroup;

public interface OnBookExposeListener
{
	void onBookExpose(BookGroup.BookItem2 book);
}
