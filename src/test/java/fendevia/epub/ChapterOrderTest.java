package fendevia.epub;

import static com.torbedor.iReader.read.OnlineChapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import fendevia.openbook.OpenBookReport;
import fendevia.task.Task;

@RunWith(RobolectricTestRunner.class)
public class ChapterOrderTest
{
	private static void chapter(BackendServer server, int bookId, int chapterId, int fee)
	{
		JsonObject c = new JsonObject();
		c.addProperty("bookId", bookId);
		c.addProperty("chapterId", chapterId);
		c.addProperty("name", "第" + chapterId + "回");
		c.addProperty("content", "第" + chapterId + "回的正文。");
		c.addProperty("fee", fee);
		server.collection("chapters").add(c);
	}

	/** Storage with room for the downloads. */
	private static void mountStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
	}

	/** A serialized EPUB in the reader: free chapters are ordered, downloaded and shown; a paid one opens its order page. */
	@Test
	public void freeChapterDownloadsAndOpensPaidChapterGoesToOrderPage() throws Exception
	{
		mountStorage();
		BackendServer server = TestBackend.start();
		chapter(server, 9101, 1, 0);
		chapter(server, 9101, 2, 1);
		File book = new File(PATH.getSerializedEpubBookDir(9101) + "连载.zyepub");
		book.createNewFile();

		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		BookReaderEntrance.openBookFile(shelf, book.getPath(), null, true);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		final Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
		final BookBrowserFragment page = reader.getFragment();
		assertTrue(waitFor(() -> page.getController().layoutCore.getPageText().startsWith("第1回\n第1回的正文。")));
		assertTrue(new File(PATH.getSerializedEpubChapPathName(9101, 1)).exists());

		assertFalse(page.nextPage());
		assertTrue(waitFor(() -> {
			Intent next = shadowOf(reader).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ActivityFee.class.getName());
		}));
		Intent fee = shadowOf(reader).getNextStartedActivity();
		assertTrue(fee.getStringExtra("feeUrl").contains("/api/fee/chapOrder?bid=9101&cid=2"));
		assertTrue(fee.getStringExtra("feeInfo").contains("未购买"));
		assertEquals(1, fee.getIntExtra("start_from", 0));
		assertFalse(new File(PATH.getSerializedEpubChapPathName(9101, 2)).exists());
		assertFalse(page.nextPage());
		assertEquals("第1回", page.getController().layoutCore.getChapterNameCur());
		reader.finish();
		book.delete();
	}

	/** A chapter whose read order the server cannot give fails in the reader: a toast and a chapter-failure report. */
	@Test
	public void chapterWithoutReadOrderIsReportedAsFailed() throws Exception
	{
		mountStorage();
		BackendServer server = TestBackend.start();
		chapter(server, 9103, 1, 0);
		chapter(server, 9103, 2, 0);
		File book = new File(PATH.getSerializedEpubBookDir(9103) + "散章.zyepub");
		book.createNewFile();
		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		BookReaderEntrance.openBookFile(shelf, book.getPath(), null, true);
		Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		final BookBrowserFragment page = reader.getFragment();
		assertTrue(waitFor(() -> page.getController().layoutCore.getPageText().startsWith("第1回")));
		JsonArray chapters = server.collection("chapters");
		chapters.remove(chapters.size() - 1);
		final JsonArray logs = server.collection("logs");
		final int before = logs.size();

		assertFalse(page.nextPage());
		assertTrue(waitFor(() -> logs.size() > before && logs.get(logs.size() - 1).toString()
				.contains("scene_reason\\\":\\\"" + OpenBookReport.SCENE_CHAP_FAIL + "\\\"")));
		assertEquals(reader.getString(R.string.chapter_accept_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(PATH.getSerializedEpubChapPathName(9103, 2)).exists());
		reader.finish();
		book.delete();
	}

	private static class Step extends ReadOrderTask
	{
		int runs;

		Step(String key)
		{
			super(key, TYPE_CHAPTER);
		}

		@Override
		protected void execute()
		{
			runs++;
		}

		void finish()
		{
			notifyResult(true, null);
		}
	}

	/** The queue: a front task pauses the background ones until it ends; a task already running in the background keeps running when it is made the front task. */
	@Test
	public void frontTaskPausesBackgroundAndTakesOverARunningBackgroundTask() throws Exception
	{
		ReadOrderManager manager = ReadOrderManager.getInstance();
		Step background = new Step("bg");
		manager.addAndStartBackgroundTask(background);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Task.RUNNING, background.getStatus());

		Step front = new Step("front");
		manager.setAndStartFrontTask(front);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Task.PAUSED, background.getStatus());
		front.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Task.RUNNING, background.getStatus());
		assertFalse(manager.hasTask("front"));

		manager.setAndStartFrontTask(background);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.hasTask("bg"));
		assertTrue(background.getStatus() != Task.CANCELED);
		background.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.hasTask("bg"));
		assertEquals(1, background.runs);
	}

	/** A web page's read order for a free chapter opens the book at that chapter in the reader. */
	@Test
	public void pageReadOrderOpensTheChapterInTheReader() throws Exception
	{
		mountStorage();
		TestBackend.start();
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, new Intent().putExtra("url", URL.URL_WELFARE_DEFAULT)).setup().get();
		Object bridge = shadowOf(web.getWebFragment().getWebView()).getJavascriptInterface(AbsDownloadWebView.JS_INTERFACE_NAME);
		Method request = bridge.getClass().getMethod("request", String.class);
		request.setAccessible(true);
		request.invoke(bridge, "{\"Action\":\"onlineReader\",\"Data\":{\"Charging\":{\"Price\":0,\"FeeType\":0},"
				+ "\"DownloadInfo\":{\"BookId\":9102,\"ChapterId\":3,\"BookName\":\"边城\",\"Type\":2},\"BookCatalog\":{\"BookId\":9102}}}");
		shadowOf(Looper.getMainLooper()).idle();

		Intent reader = shadowOf(web).getNextStartedActivity();
		assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
		assertEquals(PATH.getSerializedEpubBookDir(9102) + "边城.zyepub", reader.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
		assertEquals(3, reader.getIntExtra(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, 0));
		assertTrue(ReadOrderManager.getInstance().hasTask(PATH.getSerializedEpubChapPathName(9102, 3)));
		web.finish();
	}
}
