package com.torbedor.iReader.read.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import fendevia.history.ReadHistoryManager;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryFragmentTest
{
	private ActivityBookShelf   activity;
	private ReadHistoryFragment page;
	private RecyclerView        list;

	@Before
	public void openByRoute() throws Exception
	{
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ReadHistoryManager.getInstance().delete(ReadHistoryManager.getInstance().search(null));
		BookReaderEntrance.openBookFile(activity, "/sdcard/books/三体.txt", "p100", true);
		Thread.sleep(5);
		PluginRely.play(7001, "评书三国", 3, "第三回", 26);
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/ReadHistoryFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		page = (ReadHistoryFragment) activity.getCoverFragmentManager().getTopFragment();
		list = (RecyclerView) page.getView().findViewById(R.id.history_list);
		waitRows(2);
	}

	private void waitRows(int rows) throws InterruptedException
	{
		for (int i = 0; i < 300; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (list.getAdapter().getItemCount() == rows)
			{
				break;
			}
			Thread.sleep(10);
		}
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		assertEquals(rows, list.getAdapter().getItemCount());
	}

	@Test
	public void listsNewestFirstAndSearches() throws Exception
	{
		assertEquals("评书三国", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.history_item_name)).getText().toString());
		page.getView().findViewById(R.id.history_search).performClick();
		EditText edit = (EditText) page.getView().findViewById(R.id.history_search_edit);
		edit.setText("三体");
		edit.onEditorAction(0);
		waitRows(1);
		edit.setText("无此书");
		edit.onEditorAction(0);
		waitRows(0);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.history_empty).getVisibility());
	}

	@Test
	public void manageModeDeletesSelectedAfterConfirm() throws Exception
	{
		list.getChildAt(1).performLongClick();
		assertTrue(page.isInMgrMode());
		// the presenter drops a click within 500 ms (wall clock) of the last one, here the long click
		Thread.sleep(600);
		page.getView().findViewById(R.id.delete_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows(1);
		assertEquals(false, page.isInMgrMode());
		assertTrue(ReadHistoryManager.getInstance().search("三体").isEmpty());
		assertNotNull(ReadHistoryManager.getInstance().getModel("7001"));
	}

	@Test
	public void addLocalBookToShelf() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "边城.txt");
		file.createNewFile();
		BookReaderEntrance.openBookFile(activity, file.getPath(), "p5", true);
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/ReadHistoryFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		list = (RecyclerView) activity.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.history_list);
		waitRows(3);
		try
		{
			list.getChildAt(0).findViewById(R.id.history_item_shelf).performClick();
			waitRows(3);
			assertEquals("p5", DBAdapter.getInstance().queryBook(file.getPath()).mReadPosition);
			assertEquals(activity.getString(R.string.history_in_shelf),
					((TextView) list.getChildAt(0).findViewById(R.id.history_item_shelf)).getText().toString());
		}
		finally
		{
			DBAdapter.getInstance().deleteBook(file.getPath());
			ReadHistoryManager.getInstance().delete(ReadHistoryManager.getInstance().search("边城"));
		}
	}

	@Test
	public void addAudioToShelf()
	{
		list.getChildAt(0).findViewById(R.id.history_item_shelf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(DBAdapter.getInstance().queryBookID(7001, 26));
	}
}
