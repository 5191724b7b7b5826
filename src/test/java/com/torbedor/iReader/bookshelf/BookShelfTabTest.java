package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest
{
	/** The account outlives a test in this sandbox: sign out again. */
	@After
	public void signOut()
	{
		Account.getInstance().updateAccountInfo("{}", true);
		// Later test classes expect an empty shelf.
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	@Before
	public void setUp() throws Exception
	{
		TestBackend.start();
		// The database outlives a test in this sandbox.
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}

	public static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static BookItem addBook(String name, boolean withFile) throws Exception
	{
		BookItem book = new BookItem();
		book.mName = name;
		book.mFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".txt").getPath();
		if (withFile) new File(book.mFile).createNewFile();
		DBAdapter.getInstance().insertBook(book);
		return book;
	}

	@Test
	public void shelfListsBooksAndEditModeDeletesSelected() throws Exception
	{
		BookItem a = addBook("Alpha", true);
		addBook("Beta", true);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.shelf_grid);
		assertEquals(2, grid.getAdapter().getCount());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertTrue(activity.findViewById(R.id.shelf_edit_bar).isShown());
		activity.findViewById(R.id.btn_select).performClick();
		assertEquals("取消全选", ((TextView) activity.findViewById(R.id.btn_select)).getText().toString());
		activity.findViewById(R.id.delete_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(DBAdapter.getInstance().queryALLBook().isEmpty());
		assertFalse(new File(a.mFile).exists());
	}

	@Test
	public void shelfShowsABookAddedAfterATabSwitch() throws Exception
	{
		addBook("Alpha", true);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		activity.getTabView(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.getTabView(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.shelf_grid);
		assertEquals(1, grid.getAdapter().getCount());

		addBook("Beta", true);
		BookshelfManager.getInstance().refreshShelf();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void signEntrySignsInAtTheStandIn() throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"shelf_user\",\"token\":\"t\"}", true);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		final TextView welfare = (TextView) activity.findViewById(R.id.welfare_tv);
		await(() -> com.torbedor.iReader.sign.SignManager.getInstance().getSignData() != null);
		assertEquals("签到", welfare.getText().toString());

		welfare.performClick();
		await(() -> welfare.getText().toString().equals("已签到1天"));
		assertEquals(1, TestBackend.start().collection("sign").size());
	}

	@Test
	public void editModeMovesSelectedBooksToANewFolder() throws Exception
	{
		addBook("Alpha", true);
		addBook("Beta", true);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.shelf_grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		grid.performItemClick(null, 1, 0);
		activity.findViewById(R.id.Id_edit_move_folder).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.shelf_folder_name)).setText("Novels");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(activity.findViewById(R.id.shelf_edit_bar).isShown());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Novels（2）", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.shelf_item_name)).getText().toString());
		grid.performItemClick(null, 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		activity.onBackPressed();
		assertEquals(1, grid.getAdapter().getCount());
	}
}
