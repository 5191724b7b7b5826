package com.torbedor.iReader.ui;

import static com.torbedor.iReader.bookshelf.BookShelfTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.coldread.ColdReadFlags;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fendevia.history.ReadHistoryManager;

@RunWith(RobolectricTestRunner.class)
public class BookLibraryTabTest
{
	/** The database outlives a test in this sandbox: start and leave the history empty. */
	@Before
	@After
	public void clearHistory()
	{
		ReadHistoryManager.getInstance().delete(ReadHistoryManager.getInstance().search(ReadHistoryManager.KEYWORD_ALL));
	}

	@Test
	public void bookstoreTabShowsHintsChannelsAndContinueReadingCard() throws Exception
	{
		TestBackend.start();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "last.txt");
		file.createNewFile();
		for (int i = 1; i <= 5; i++)
		{
			ReadHistoryModel model = new ReadHistoryModel();
			model.bookId = String.valueOf(100 + i);
			model.bookName = "Book" + i;
			model.bookPath = file.getPath();
			model.type = 24;
			model.updateTime = System.currentTimeMillis() - 1000 * (10 - i);
			ReadHistoryManager.getInstance().record(model);
		}
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		activity.selectTab("bookstore");
		shadowOf(Looper.getMainLooper()).idle();

		final TextView search = (TextView) activity.findViewById(R.id.library_search);
		final LinearLayout channels = (LinearLayout) activity.findViewById(R.id.library_channels);
		await(() -> "三体".equals(search.getText().toString()) && channels.getChildCount() == 3);
		assertEquals("精选", ((TextView) channels.getChildAt(0)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals("活着", search.getText().toString());

		View card = activity.findViewById(R.id.cold_open_view);
		assertTrue(card.isShown());
		assertEquals("Book5", ((TextView) activity.findViewById(R.id.tv_first_book_name)).getText().toString());
		assertEquals("Book2", ((TextView) activity.findViewById(R.id.tv_forth_book_name)).getText().toString());
		assertEquals("今天读过", ((TextView) activity.findViewById(R.id.tv_read_time)).getText().toString());

		activity.findViewById(R.id.iv_first_book_img).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_BookBrowser_TXT.class.getName(), opened.getComponent().getClassName());
		assertEquals(file.getPath(), opened.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
		assertEquals(105, opened.getIntExtra("bookId", 0));

		activity.findViewById(R.id.iv_close).performClick();
		assertFalse(card.isShown());
		assertTrue(ColdReadFlags.closedByUser);
	}
}
