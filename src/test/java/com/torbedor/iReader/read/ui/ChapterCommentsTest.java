package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.cloud3.CloudFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ReaderTest;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ChapCommentLayout;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterCommentsTest
{
	private BackendServer mServer;
	private List<JsonElement> mIdeas;

	@Before
	public void setUp() throws Exception
	{
		mServer = TestBackend.start();
		mIdeas = new ArrayList<JsonElement>(mServer.collection("ideas").asList());
		mServer.collection("chapter_likes").asList().clear();
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	@After
	public void tearDown()
	{
		JsonArray ideas = mServer.collection("ideas");
		ideas.asList().clear();
		ideas.asList().addAll(mIdeas);
		mServer.collection("chapter_likes").asList().clear();
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	/** A store book on the shelf, opened by its shelf tap. */
	private static BookBrowserFragment openStoreBook() throws Exception
	{
		BookItem book = new BookItem();
		book.mFile = ReaderTest.writeBook("xiyou.txt", ReaderTest.longChapter("第一章 猴王", "花果山 ")
				+ ReaderTest.longChapter("第二章 拜师", "灵台山 "), "UTF-8");
		book.mName = "西游";
		book.mBookID = 11002;
		DBAdapter.getInstance().insertBook(book);
		return ReaderTest.openFromShelf(book.mFile).get().getFragment();
	}

	@Test
	public void chapterEndBarShowsCommentsLikesAndSendsANewComment() throws Exception
	{
		BookBrowserFragment page = openStoreBook();
		final ChapterComments comments = page.mComments;
		assertEquals(View.GONE, comments.mBar.getVisibility());
		while (!comments.mBar.isShown())
			assertTrue(page.nextPage());
		shadowOf(Looper.getMainLooper()).idle();
		View frame = (View) comments.mBar.getParent();
		assertEquals(frame.getHeight() - Util.dipToPixel2(36), comments.mBar.getBottom());
		final TextView count = (TextView) comments.mBar.getChildAt(0);
		final TextView like = (TextView) comments.mBar.getChildAt(2);
		waitFor(() -> count.getText().toString().equals("章评（3）"));
		assertEquals("点赞", like.getText().toString());

		pauseClicks();
		count.performClick();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
		final ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
		waitFor(() -> rows.getChildCount() == 3);
		HashSet<String> contents = new HashSet<String>();
		for (int i = 0; i < 3; i++)
			contents.add(((TextView) ((ChapCommentLayout) rows.getChildAt(i)).getChildAt(2)).getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("四分之一处", "同感", "过半了")), contents);
		ShadowDialog.getLatestDialog().dismiss();

		pauseClicks();
		like.performClick();
		waitFor(() -> mServer.collection("chapter_likes").size() == 1);
		waitFor(() -> like.getText().toString().equals("点赞（1）"));
		pauseClicks();
		like.performClick();
		waitFor(() -> mServer.collection("chapter_likes").size() == 0);
		waitFor(() -> like.getText().toString().equals("点赞"));

		while (comments.mBar.getChapId() == 1 || !comments.mBar.isShown())
			assertTrue(page.nextPage());
		final TextView second = (TextView) comments.mBar.getChildAt(0);
		assertEquals("抢首评", second.getText().toString());
		pauseClicks();
		second.performClick();
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		ZyEditorView editor = (ZyEditorView) ((ViewGroup) box.findViewById(R.id.custom)).getChildAt(0);
		editor.getEditText().setText("拜师学艺");
		editor.getChildAt(1).performClick();
		waitFor(() -> mServer.collection("ideas").size() == mIdeas.size() + 1);
		waitFor(() -> editor.getEditText().getText().length() == 0);
		box.dismiss();
		waitFor(() -> second.getText().toString().equals("章评（1）"));
	}

	@Test
	public void barStandsAboveTheThirtyDayEntry() throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader2\",\"token\":\"t-reader2\"}", true);
		try
		{
			BookBrowserFragment page = openStoreBook();
			while (!page.mComments.mBar.isShown())
				assertTrue(page.nextPage());
			waitFor(() -> page.mOverlays.mChapterEndView != null && page.mOverlays.mChapterEndView.isShown());
			shadowOf(Looper.getMainLooper()).idle();
			View entry = page.mOverlays.mChapterEndView;
			assertTrue(page.mComments.mBar.getHeight() > 0);
			assertTrue(page.mComments.mBar.getBottom() <= entry.getTop());
			// the entry stands above the bottom line: 听书 and the progress stay clear
			View listen = page.getActivity().findViewById(R.id.read_listen);
			View progress = page.getActivity().findViewById(R.id.read_progress);
			assertTrue(listen.getHeight() > 0 && entry.getBottom() <= listen.getTop());
			assertTrue(entry.getBottom() <= progress.getTop());
		}
		finally
		{
			Account.getInstance().logout();
		}
	}

	/** Lets the bar's quick-click window (500 ms of wall time) pass. */
	private static void pauseClicks() throws InterruptedException
	{
		Thread.sleep(520);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
	}
}
