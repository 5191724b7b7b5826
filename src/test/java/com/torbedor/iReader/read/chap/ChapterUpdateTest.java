package com.torbedor.iReader.read.chap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import fendevia.alarm.AlarmLooper;

@RunWith(RobolectricTestRunner.class)
public class ChapterUpdateTest
{
	static void onlineBook(BackendServer server, int bookId, int chapters, String complete)
	{
		JsonObject book = new JsonObject();
		book.addProperty("bookId", bookId);
		book.addProperty("completeState", complete);
		server.collection("online_books").add(book);
		for (int i = 1; i <= chapters; i++)
		{
			JsonObject chapter = new JsonObject();
			chapter.addProperty("bookId", bookId);
			chapter.addProperty("chapterId", i);
			server.collection("chapters").add(chapter);
		}
	}

	static BookItem shelfBook(int bookId, int savedChapters) throws Exception
	{
		StringBuilder xml = new StringBuilder("<chapters>");
		for (int i = 1; i <= savedChapters; i++)
			xml.append("<chapter id=\"").append(i).append("\"/>");
		try (FileOutputStream out = new FileOutputStream(PATH.getChapListPathName_New(bookId)))
		{
			out.write(xml.append("</chapters>").toString().getBytes("UTF-8"));
		}
		BookItem item = new BookItem();
		item.mBookID = bookId;
		item.mType = 10;
		item.mName = "book" + bookId;
		item.mFile = PATH.getBookDir() + bookId + ".ebk3";
		DBAdapter.getInstance().insertBook(item);
		return item;
	}

	@Test
	public void alarmMarksShelfSerialsWithNewChaptersAndFinishedBooks() throws Exception
	{
		BackendServer server = TestBackend.start();
		onlineBook(server, 7001, 12, "N");
		onlineBook(server, 7002, 5, "Y");
		onlineBook(server, 7003, 4, "N");
		shelfBook(7001, 10);
		shelfBook(7002, 5);
		shelfBook(7003, 4);

		// The alarm looper the app started calls its listeners, as its receiver does.
		AlarmLooper.getInstance().notifyListeners();

		for (int i = 0; i < 100 && (DBAdapter.getInstance().queryBookID(7002).mBookOverStatus == 0
				|| DBAdapter.getInstance().queryBookID(7001).mNewChapCount == 0); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		BookItem updated = DBAdapter.getInstance().queryBookID(7001);
		assertEquals(12, updated.mNewChapCount);
		assertEquals(12, updated.mTotalChapCount);
		assertEquals(0, updated.mBookOverStatus);
		assertEquals(0, DBAdapter.getInstance().queryBookID(7002).mNewChapCount);
		assertEquals(1, DBAdapter.getInstance().queryBookID(7002).mBookOverStatus);
		assertEquals(0, DBAdapter.getInstance().queryBookID(7003).mNewChapCount);
	}

	@Test
	public void alarmFetchesAgainTheChapterListOfABookMarkedWithNewChapters() throws Exception
	{
		BackendServer server = TestBackend.start();
		onlineBook(server, 7011, 3, "N");
		BookItem item = shelfBook(7011, 1);
		item.mNewChapCount = 3;
		DBAdapter.getInstance().updateBook(item);
		File list = new File(PATH.getChapListPathName_New(7011));

		AlarmLooper.getInstance().notifyListeners();

		for (int i = 0; i < 100 && !new String(Files.readAllBytes(list.toPath()), "UTF-8").contains("id=\"3\""); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(list.toPath()), "UTF-8").contains("id=\"3\""));
	}
}
