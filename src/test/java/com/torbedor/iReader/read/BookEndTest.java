package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookEndTest
{
	static TextView findText(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
			return (TextView) view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static TextView waitForText(View root, String text) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			TextView found = findText(root, text);
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		return null;
	}

	static void onlineBook(BackendServer server, int bookId, String name, String complete)
	{
		JsonObject book = new JsonObject();
		book.addProperty("bookId", bookId);
		book.addProperty("name", name);
		book.addProperty("completeState", complete);
		server.collection("online_books").add(book);
	}

	static BookBrowserFragment openAtEnd(int bookId) throws Exception
	{
		String path = ReaderTest.writeBook("end" + bookId + ".txt", "最后一页。", "UTF-8");
		BookItem item = new BookItem();
		item.mFile = path;
		item.mBookID = bookId;
		DBAdapter.getInstance().insertBook(item);
		BookBrowserFragment page = ReaderTest.openFromShelf(path).get().getFragment();
		assertFalse(page.nextPage());
		assertNotNull(page.getBookEnd());
		return page;
	}

	@Test
	public void lastPageShowsStateAndRecommendationsAndTapOpensBook() throws Exception
	{
		BackendServer server = TestBackend.start();
		onlineBook(server, 8001, "书尾之书", "N");
		onlineBook(server, 8002, "推荐之书", "Y");
		BookBrowserFragment page = openAtEnd(8001);
		BookEndRecommendBookView end = page.getBookEnd();

		TextView recommended = waitForText(end, "推荐之书");
		assertNotNull(recommended);
		assertNotNull(findText(end, "连载中"));
		((View) recommended.getParent().getParent()).performClick();
		Intent opened = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(Activity_BookBrowser_TXT.class.getName(), opened.getComponent().getClassName());
		assertEquals(8002, opened.getIntExtra("bookId", 0));

		assertTrue(page.prevPage());
		assertEquals(null, page.getBookEnd());
	}

	@Test
	public void unknownBookShowsErrorAndRetries() throws Exception
	{
		BackendServer server = TestBackend.start();
		BookEndRecommendBookView end = openAtEnd(8101).getBookEnd();
		TextView error = waitForText(end, "加载失败，点击重试");
		assertNotNull(error);
		assertTrue(end.isNoData());

		onlineBook(server, 8101, "补上之书", "Y");
		onlineBook(server, 8102, "另一本书", "N");
		error.performClick();
		assertNotNull(waitForText(end, "另一本书"));
		assertNotNull(findText(end, "已完结"));
		assertFalse(end.isNoData());
	}
}
