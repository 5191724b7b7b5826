package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	/** The shelf rows outlive a test in this sandbox. */
	@Before
	@After
	public void emptyShelf()
	{
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	public static String writeBook(String name, String text, String charset) throws Exception
	{
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes(charset));
		}
		return file.getAbsolutePath();
	}

	public static String longChapter(String title, String line)
	{
		StringBuilder sb = new StringBuilder(title).append('\n');
		for (int i = 0; i < 80; i++)
			sb.append(line).append(i).append('\n');
		return sb.toString();
	}

	/** Opens the book from the shelf screen, as the shelf does (see tapOnShelf), and returns the reader. */
	public static ActivityController<Activity_BookBrowser_TXT> openFromShelf(String path)
	{
		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tapOnShelf(shelf, path);
	}

	/**
	 * A tap on the book's cell of the shelf grid; a book that is not on the shelf opens as a file
	 * does from there. Returns the reader it starts.
	 */
	public static ActivityController<Activity_BookBrowser_TXT> tapOnShelf(ActivityBookShelf shelf, String path)
	{
		GridView grid = (GridView) shelf.findViewById(R.id.shelf_grid);
		BookItem book = DBAdapter.getInstance().queryBook(path);
		int cell = grid.getChildCount() - 1;
		while (cell >= 0 && (book == null || grid.getItemIdAtPosition(cell) != book.mID))
			cell--;
		if (cell >= 0)
			grid.performItemClick(grid.getChildAt(cell), cell, book.mID);
		else
			BookReaderEntrance.openBookFile(shelf, path, null, false);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}


	@Test
	public void opensShelfTxtBookTurnsPagesGoesToChapterAndKeepsPosition() throws Exception
	{
		String path = writeBook("novel.txt", "Preface line\n" + longChapter("第一章 开始", "first chapter line ")
				+ longChapter("第二章 路上", "second chapter line ") + longChapter("第三章 结局", "third chapter line "), "UTF-8");
		BookItem item = new BookItem();
		item.mFile = path;
		item.mName = "novel";
		DBAdapter.getInstance().insertBook(item);

		ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<Activity_BookBrowser_TXT> controller = tapOnShelf(shelf.get(), path);
		shelf.pause().stop();
		Activity_BookBrowser_TXT reader = controller.get();
		BookBrowserFragment page = reader.getFragment();
		String first = page.getController().layoutCore.getPageText();
		assertTrue(first, first.startsWith("Preface line\n"));
		TextView progress = (TextView) reader.findViewById(R.id.read_progress);
		assertEquals("1/4", progress.getText().toString());
		// drawn at the width of its text, not only its padding
		assertEquals((int) Math.ceil(progress.getPaint().measureText("1/4")) + progress.getTotalPaddingLeft()
				+ progress.getTotalPaddingRight(), progress.getWidth());
		assertTrue(page.nextPage());
		assertTrue(page.getController().layoutCore.getPageText().startsWith("第一章 开始\nfirst chapter line 0\nfirst chapter line 1\n"));

		first = page.getController().layoutCore.getPageText();
		assertTrue(page.nextPage());
		String second = page.getController().layoutCore.getPageText();
		assertNotEquals(first, second);
		assertTrue(page.prevPage());
		assertEquals(first, page.getController().layoutCore.getPageText());

		page.showCatalog();
		ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(4, list.getCount());
		list.performItemClick(list.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第三章 结局", ((TextView) reader.findViewById(R.id.read_chapter_name)).getText().toString());
		assertTrue(page.getController().layoutCore.getPageText().startsWith("第三章 结局\nthird chapter line 0"));
		controller.pause().stop().destroy();
		shelf.restart().resume();

		String saved = String.valueOf(new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8").indexOf("第三章"));
		assertEquals(saved, DBAdapter.getInstance().queryBook(path).mReadPosition);
		Activity_BookBrowser_TXT again = tapOnShelf(shelf.get(), path).get();
		assertEquals("第三章 结局", ((TextView) again.findViewById(R.id.read_chapter_name)).getText().toString());
		assertEquals(saved, DBAdapter.getInstance().queryBook(path).mReadPosition);
	}

	@Test
	public void timeTheBookIsInFrontIsAddedToTodaysReading() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("read_time", 0).edit().clear().commit();
		BookItem item = new BookItem();
		item.mFile = writeBook("timed.txt", longChapter("第一章 开始", "line "), "UTF-8");
		item.mName = "timed";
		DBAdapter.getInstance().insertBook(item);
		ActivityController<Activity_BookBrowser_TXT> reader = openFromShelf(item.mFile);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
		reader.pause().stop();
		// frames move the clock a little further than asked; the time away (600 s) does not count
		int first = Util.getTodayReadingTime();
		assertTrue(String.valueOf(first), first >= 150 && first < 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		reader.start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		reader.pause().stop().destroy();
		int second = Util.getTodayReadingTime() - first;
		assertTrue(String.valueOf(second), second >= 30 && second < 300);
	}

	@Test
	public void gbkBookWithoutHeadingsIsOneChapterAndLastPageStops() throws Exception
	{
		String path = writeBook("short.txt", "只有一段文字。", "GBK");
		BookBrowserFragment page = openFromShelf(path).get().getFragment();
		assertEquals("只有一段文字。\n", page.getController().layoutCore.getPageText());
		assertEquals("short", page.getController().layoutCore.getChapterNameCur());
		assertFalse(page.prevPage());
		assertFalse(page.nextPage());
	}

	@Test
	public void missingOrUnreadableBookClosesReaderWithError() throws Exception
	{
		Activity_BookBrowser_TXT reader = openFromShelf("/no/such/book.txt").get();
		assertTrue(reader.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("cgepub1"));

		String pdf = writeBook("scan.pdf", "%PDF-1.4", "UTF-8");
		reader = openFromShelf(pdf).get();
		assertTrue(reader.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("cgepub2"));
	}
}
