package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReadGestureTest
{
	/** Drags the page by dy pixels in small steps and lets go, as a finger does. */
	static void drag(Activity_BookBrowser_TXT reader, int dy)
	{
		View page = ((ViewGroup) reader.findViewById(R.id.read_book_frame)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = 200;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y, 0));
		for (int i = 1; i <= 10; i++)
		{
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, y + dy * i / 10f, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 160, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pullDownAddsThenRemovesBookmarkAlsoInTheCloudAndPullUpCloses() throws Exception
	{
		BackendServer server = TestBackend.start();
		String path = ReaderTest.writeBook("marks.txt", ReaderTest.longChapter("第一章 起", "line "), "UTF-8");
		BookItem item = new BookItem();
		item.mFile = path;
		item.mName = "marks";
		DBAdapter.getInstance().insertBook(item);
		Activity_BookBrowser_TXT reader = ReaderTest.openFromShelf(path).get();
		BookBrowserFragment page = reader.getFragment();
		assertTrue(page.nextPage());

		drag(reader, 240);
		ArrayList<BookMark> marks = page.getController().book.getBookMarkList();
		assertEquals(1, marks.size());
		assertEquals(page.getController().layoutCore.getPosition(), marks.get(0).mPositon);
		assertEquals(0f, reader.findViewById(R.id.read_book_frame).getTranslationY(), 0);

		JsonObject note = new JsonObject();
		note.addProperty("usr", com.torbedor.iReader.plugin.PluginRely.getUserName());
		note.addProperty("book", CloudUtil.getBookIdentifier(item));
		note.addProperty("notesType", "1");
		note.addProperty("uniquecheck", CloudUtil.joinKey(CloudUtil.getBookIdentifier(item), marks.get(0).mPositon));
		JsonArray notes = server.collection("cloud_notes");
		notes.add(note);

		drag(reader, 240);
		assertTrue(page.getController().book.getBookMarkList().isEmpty());
		for (int i = 0; i < 100 && notes.contains(note); i++)
			Thread.sleep(50);
		assertFalse(notes.contains(note));

		drag(reader, 20);
		assertTrue(page.getController().book.getBookMarkList().isEmpty());
		assertFalse(reader.isFinishing());
		drag(reader, -240);
		assertTrue(reader.isFinishing());
	}
}
