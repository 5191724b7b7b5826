package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.manager.QuitReadDialog;
import com.torbedor.iReader.read.ui.manager.ReadFloatManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.BackLastBookFloatLayout;
import com.torbedor.iReader.ui.view.TaskFloatLayout;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalLayout;
import com.torbedor.iReader.ui.view.quitread.QuitVerticalBookListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderOverlaysTest
{
	/**
	 * Opens the book from the shelf as ReaderTest does; the overlays added to the page are kept in
	 * added, with the text they showed when added (their countdowns run out while the reader opens).
	 */
	static Activity_BookBrowser_TXT open(String name, final java.util.Map<View, String> added) throws Exception
	{
		String path = ReaderTest.writeBook(name + ".txt", ReaderTest.longChapter("第一章 " + name, "line "), "UTF-8");
		BookItem item = new BookItem();
		item.mFile = path;
		item.mName = name;
		DBAdapter.getInstance().insertBook(item);
		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		BookReaderEntrance.openBookFile(shelf, path, null, false);
		ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
				shadowOf(shelf).getNextStartedActivity()).create().start().resume();
		((ViewGroup) reader.get().findViewById(R.id.read_book_frame)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				added.put(child, texts(child));
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
			}
		});
		reader.visible();
		shadowOf(Looper.getMainLooper()).idle();
		return reader.get();
	}

	static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
		return sb.toString();
	}

	static <T extends View> T find(ViewGroup frame, Class<T> type)
	{
		for (int i = 0; i < frame.getChildCount(); i++)
			if (type.isInstance(frame.getChildAt(i)))
				return type.cast(frame.getChildAt(i));
		return null;
	}

	static <T extends View> T findIn(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = findIn(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static Object field(Object owner, Class<?> type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Waits until the quit recommendations the reader asked for when the book opened are in. */
	static void waitForQuitBooks(BookBrowserFragment page) throws Exception
	{
		Object dialog = field(page, BookBrowserFragment.class, "mQuitRead");
		for (int i = 0; i < 100 && field(dialog, QuitReadDialog.class, "mBooks") == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void switchingBooksOffersTheLastBookUntilItsCountdownEndsAndATapOpensIt() throws Exception
	{
		TestBackend.start();
		Map<View, String> added = new HashMap<View, String>();
		Activity_BookBrowser_TXT first = open("前一本", added);
		Activity_BookBrowser_TXT again = open("前一本", added);
		assertNull(find((ViewGroup) again.findViewById(R.id.read_book_frame), BackLastBookFloatLayout.class));

		Activity_BookBrowser_TXT reader = open("这一本", added);
		BackLastBookFloatLayout backFloat = find((ViewGroup) reader.findViewById(R.id.read_book_frame), BackLastBookFloatLayout.class);
		assertTrue(added.get(backFloat).contains("前一本"));
		assertEquals(Util.dipToPixel(reader, 72), backFloat.getTranslationX(), 1);
		((ViewGroup) backFloat).getChildAt(0).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(first.getFilePath(), next.getStringExtra("FilePath"));
		assertTrue(reader.isFinishing());
	}

	@Test
	public void theReadersTaskFloatShowsItsTaskUntilItsCountdownEnds() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonObject task = new JsonObject();
		task.addProperty("position", ReadFloatManager.TASK_POSITION);
		task.addProperty("incrId", 7);
		task.addProperty("title", "读满30分钟");
		task.addProperty("count", "+50金币");
		server.collection("read_tasks").add(task);
		ReadTaskManager.getInstance().refreshTask();
		for (int i = 0; i < 100 && ReadTaskManager.getInstance().findTaskInfoByPosition(ReadFloatManager.TASK_POSITION) == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.collection("read_tasks").remove(task);
		Map<View, String> added = new HashMap<View, String>();
		Activity_BookBrowser_TXT reader = open("任务书", added);
		View taskFloat = null;
		for (View view : added.keySet())
			if (view instanceof TaskFloatLayout)
				taskFloat = view;
		assertTrue(added.get(taskFloat).contains("读满30分钟"));
		assertNull(taskFloat.getParent());
		ReadTaskManager.getInstance().refreshTask();
	}

	@Test
	public void leavingOffersBooksOnceAndATapOpensOne() throws Exception
	{
		TestBackend.start();
		Map<View, String> added = new HashMap<View, String>();
		Activity_BookBrowser_TXT reader = open("离开", added);
		BookBrowserFragment page = reader.getFragment();
		waitForQuitBooks(page);
		assertTrue(page.onBackPress());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		QuitHorizontalLayout covers = findIn(dialog.getWindow().getDecorView(), QuitHorizontalLayout.class);
		assertTrue(texts(covers).contains("长夜书灯"));
		covers.getChildAt(1).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(1002, next.getIntExtra("bookId", 0));
		assertTrue(reader.isFinishing());

		Activity_BookBrowser_TXT stay = open("留下", added);
		waitForQuitBooks(stay.getFragment());
		assertTrue(stay.getFragment().onBackPress());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(stay.isFinishing());
		assertTrue(stay.getFragment().onBackPress());
		assertTrue(stay.isFinishing());
	}

	@Test
	public void theListStyleShowsThreeRowsFromTheGroupsStart() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonObject style = server.collection("quit_style").get(0).getAsJsonObject();
		style.addProperty("style", QuitReadDialog.STYLE_LIST);
		try
		{
			Activity_BookBrowser_TXT reader = open("列表", new HashMap<View, String>());
			waitForQuitBooks(reader.getFragment());
			assertTrue(reader.getFragment().onBackPress());
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			QuitVerticalBookListLayout rows = findIn(dialog.getWindow().getDecorView(), QuitVerticalBookListLayout.class);
			assertEquals(3, rows.getChildCount());
			assertTrue(texts(rows.getChildAt(2)).contains("北城旧事"));
			rows.getChildAt(0).performClick();
			assertEquals(1001, shadowOf(reader).getNextStartedActivity().getIntExtra("bookId", 0));
		}
		finally
		{
			style.addProperty("style", QuitReadDialog.STYLE_COVERS);
		}
	}
}
