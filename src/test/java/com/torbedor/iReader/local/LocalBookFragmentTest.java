package com.torbedor.iReader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalBookFragmentTest
{
	static File book(File dir, String name, int size, long time) throws Exception
	{
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[size]);
		}
		file.setLastModified(time);
		return file;
	}

	static LocalBookFragment open(ActivityBookShelf activity, android.os.Bundle args)
	{
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/LocalBookFragment", args));
		shadowOf(Looper.getMainLooper()).idle();
		return (LocalBookFragment) activity.getCoverFragmentManager().getTopFragment();
	}

	static String rows(ListView list)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row).getText().toString().split("  ")[0]).append(' ');
		}
		return sb.toString().trim();
	}

	static void pick(View anchor, int listId, int labelId, String text)
	{
		anchor.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(labelId);
			if (text.equals(label.getText().toString()))
			{
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	@Test
	public void booksImportedUnderThePageShowOnTheShelfBack() throws Exception
	{
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		File dir = new File(Environment.getExternalStorageDirectory(), "Import");
		dir.mkdirs();
		BookItem earlier = new BookItem();
		earlier.mFile = book(dir, "earlier.txt", 10, 1_000_000L).getPath();
		earlier.mName = "earlier";
		DBAdapter.getInstance().insertBook(earlier);
		book(dir, "one.txt", 10, 2_000_000L);
		book(dir, "two.txt", 10, 3_000_000L);
		SPHelper.getInstance().setString("localSettingPath", dir.getPath());
		SPHelper.getInstance().setInt("fileSortTypeIndex", 1);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.shelf_grid);
		assertEquals(1, grid.getAdapter().getCount());
		try
		{
			LocalBookFragment page = open(activity, null);
			ListView list = (ListView) page.getView().findViewById(R.id.local_list);
			list.performItemClick(list, 0, 0);
			list.performItemClick(list, 1, 1);
			page.getView().findViewById(R.id.local_import).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("已导入2本书", ShadowToast.getTextOfLatestToast());
			page.finishWithoutAnimation();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, grid.getAdapter().getCount());
		}
		finally
		{
			DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		}
	}

	@Test
	public void listsChosenFolderSortsFiltersAndImports() throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "Books");
		new File(dir, "sub").mkdirs();
		book(dir, "old.txt", 300, 1_000_000L);
		book(dir, "new.epub", 100, 3_000_000L);
		book(dir, "mid.txt", 200, 2_000_000L);
		book(dir, "notes.doc", 50, 4_000_000L);
		SPHelper.getInstance().setString("localSettingPath", "");
		SPHelper.getInstance().setInt("fileSortTypeIndex", 1);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		LocalBookFragment page = open(activity, null);
		View root = page.getView();
		ListView list = (ListView) root.findViewById(R.id.local_list);

		// Folder chooser: roots (storage card, library; no stale last folder), then the subfolders.
		pick(root.findViewById(R.id.local_path), R.id.file_local_path_list_id, R.id.path_item_text, "Books");
		assertEquals("sub/ new.epub mid.txt old.txt", rows(list));
		assertEquals(dir.getPath(), SPHelper.getInstance().getString("localSettingPath", ""));

		// Sort: time -> name -> size, kept for the next visit.
		root.findViewById(R.id.local_sort).performClick();
		assertEquals("sub/ mid.txt new.epub old.txt", rows(list));
		root.findViewById(R.id.local_sort).performClick();
		assertEquals("sub/ old.txt mid.txt new.epub", rows(list));
		assertEquals(3, SPHelper.getInstance().getInt("fileSortTypeIndex", 0));

		// Type chooser.
		pick(root.findViewById(R.id.local_type), R.id.file_checked_list, R.id.item_name, "EPUB");
		assertEquals("sub/ new.epub", rows(list));

		// Import the checked book to the shelf.
		list.performItemClick(list, 1, 1);
		root.findViewById(R.id.local_import).performClick();
		assertNotNull(DBAdapter.getInstance().queryBook(new File(dir, "new.epub").getPath()));
		assertEquals("已导入1本书", ShadowToast.getTextOfLatestToast());
		assertNull(DBAdapter.getInstance().queryBook(new File(dir, "mid.txt").getPath()));

		// Back leaves the reopened folder's sort as saved; a folder row opens the folder.
		page.finishWithoutAnimation();
		page = open(activity, null);
		list = (ListView) page.getView().findViewById(R.id.local_list);
		assertEquals("按大小", ((TextView) page.getView().findViewById(R.id.local_sort)).getText().toString());
		list.performItemClick(list, 0, 0);
		assertEquals("", rows(list));
		assertTrue(page.onBackPress());
		assertEquals("sub/ old.txt mid.txt new.epub", rows(list));
	}
}
