package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShelfSearchTest
{
	@Before
	public void clearShelf()
	{
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	private static void add(String name, int bookId)
	{
		BookItem book = new BookItem();
		book.mName = name;
		book.mFile = "/books/" + name + ".txt";
		book.mBookID = bookId;
		DBAdapter.getInstance().insertBook(book);
	}

	private static String names(ArrayList<BookshelfItem> items)
	{
		StringBuilder sb = new StringBuilder();
		for (BookshelfItem item : items) sb.append(item.name).append(';');
		return sb.toString();
	}

	@Test
	public void pinyinFillThenKeywordSearchSortsByMatchPosition()
	{
		add("三体", 1);
		add("体育", 2);
		add("活着", 3);
		SearchDataManager manager = SearchDataManager.getInstance();
		manager.fillBookPinYin(true);
		assertEquals(1 << 4, SPHelperTemp.getInstance().getInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, 0) & (1 << 4));

		manager.searchByKeyword("体");
		assertEquals(2, manager.getBooks().size());
		assertEquals("体育;三体;", names(manager.getSortedBooks("体")));

		manager.searchByKeyword("HUO");
		assertEquals("活着;", names(manager.getBooks()));

		manager.searchByKeyword("体");
		manager.removeBook("2");
		assertEquals("三体;", names(manager.getBooks()));
	}
}
