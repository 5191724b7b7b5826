package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest
{
	@Test
	public void bookRowIsWrittenReadBackAndRemoved()
	{
		BookItem book = new BookItem();
		book.mName = "活着";
		book.mFile = "/books/huozhe.epub";
		book.mBookID = 1024;
		DBAdapter db = DBAdapter.getInstance();
		int before = db.queryALLBook().size();
		assertTrue(db.insertBook(book) > 0);

		BookItem read = db.queryBook("/books/huozhe.epub");
		assertEquals("活着", read.mName);
		assertEquals(1024, read.mBookID);
		assertEquals(book.mID, db.queryBookID(1024).mID);

		// the same file again updates its row instead of adding one
		book.mName = "活着（修订版）";
		db.insertBook(book);
		assertEquals(before + 1, db.queryALLBook().size());
		assertEquals("活着（修订版）", db.queryBook((int) book.mID).mName);

		assertTrue(db.deleteBook("/books/huozhe.epub"));
		assertNull(db.queryBook("/books/huozhe.epub"));
	}
}
