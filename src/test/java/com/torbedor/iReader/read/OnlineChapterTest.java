package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineChapterTest
{
	static void chapter(BackendServer server, int bookId, int chapterId, int fee)
	{
		JsonObject c = new JsonObject();
		c.addProperty("bookId", bookId);
		c.addProperty("chapterId", chapterId);
		c.addProperty("name", "第" + chapterId + "章");
		c.addProperty("content", "第" + chapterId + "章的正文。");
		c.addProperty("fee", fee);
		server.collection("chapters").add(c);
	}

	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void freeChaptersDownloadAndOpenPaidChapterGoesToFeePage() throws Exception
	{
		BackendServer server = TestBackend.start();
		chapter(server, 9001, 1, 0);
		chapter(server, 9001, 2, 0);
		chapter(server, 9001, 3, 1);

		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		BookReaderEntrance.openBook(9001, null);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		final Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
		final BookBrowserFragment page = reader.getFragment();
		assertTrue(waitFor(() -> page.getController().layoutCore.getPageText().startsWith("第1章\n第1章的正文。")));
		assertEquals(3, page.getController().layoutCore.getCatalogCount());

		assertFalse(page.nextPage());
		assertTrue(waitFor(() -> page.nextPage()));
		assertEquals("第2章", page.getController().layoutCore.getChapterNameCur());

		assertFalse(page.nextPage());
		assertTrue(waitFor(() -> {
			Intent next = shadowOf(reader).peekNextStartedActivity();
			if (next == null || next.getExtras() == null)
				return false;
			for (String key : next.getExtras().keySet())
				if (String.valueOf(next.getExtras().get(key)).contains("/api/fee/chapPreview?bid=9001&cid=3"))
					return true;
			return false;
		}));
		assertFalse(page.nextPage());
		assertEquals("第2章", page.getController().layoutCore.getChapterNameCur());
		assertNull(page.getBookEnd());
		assertFalse(reader.isFinishing());
	}
}
