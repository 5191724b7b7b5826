package com.torbedor.iReader.cloud3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

import fendevia.history.ReadHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest
{
	private BackendServer server;
	private ActivityBookShelf activity;
	private CloudFragment page;
	private ListView list;

	public static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
			{
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private JsonObject record(String collection, String field, String value)
	{
		for (JsonElement e : server.collection(collection))
		{
			if (e.getAsJsonObject().get(field).getAsString().equals(value))
			{
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Before
	public void openByRoute() throws Exception
	{
		server = TestBackend.start();
		// the guest's cloud books: an account left signed in by an earlier test would hide them
		Account.getInstance().logout();
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		open(server.collection("cloud_books").size());
	}

	/** Opens the page by its route (in place of the one open) and waits for its count of books. */
	private void open(int count) throws Exception
	{
		if (page != null)
		{
			activity.getCoverFragmentManager().finishFragment(page);
		}
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/CloudFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		page = (CloudFragment) activity.getCoverFragmentManager().getTopFragment();
		list = (ListView) page.getView().findViewById(R.id.cloud_list);
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	/** A cloud book of the user, newer than the stand-in's own. */
	private JsonObject addCloudBook(String usr, int id, String name)
	{
		JsonObject book = JsonParser.parseString("{\"lcid\":1,\"type\":0,\"status\":0,\"relEbkId\":0,\"isAsset\":true,"
				+ "\"author\":\"\",\"ctime\":\"2026-06-01 08:00:00\"}").getAsJsonObject();
		book.addProperty("usr", usr);
		book.addProperty("bookid", id);
		book.addProperty("name", name);
		server.collection("cloud_books").add(book);
		return book;
	}

	@After
	public void takeBooksOffShelf()
	{
		// The shelf database outlives the test; other tests count its rows.
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		ReadHistoryManager.getInstance().delete(ReadHistoryManager.getInstance().search(ReadHistoryManager.KEYWORD_ALL));
	}

	private Object row(int i)
	{
		return list.getAdapter().getItem(i);
	}

	@Test
	public void syncedBooksListNewestFirstAndSortByTitle() throws Exception
	{
		assertEquals("西游记", ((CloudBook) row(0)).getBookName());
		assertEquals("边城", ((CloudBook) row(1)).getBookName());
		assertEquals("山海经", ((CloudBook) row(2)).getBookName());
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("山海经", ((TextView) last.findViewById(R.id.cloudBookName)).getText().toString());
		assertEquals(activity.getString(R.string.add_to_bookshelf),
				((TextView) last.findViewById(R.id.cloudBookStatus)).getText().toString());

		// "书名" sorts by pinyin
		page.getView().findViewById(R.id.cloud_sort_3).performClick();
		waitFor(() -> "边城".equals(((CloudBook) row(0)).getBookName()));
		assertEquals("山海经", ((CloudBook) row(1)).getBookName());
		assertEquals("西游记", ((CloudBook) row(2)).getBookName());

		// searching matches name or author
		((EditText) page.getView().findViewById(R.id.cloud_search)).setText("沈从文");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(11003, ((CloudBook) row(0)).mBookId);
	}

	@Test
	public void addToShelfThenDeleteFromCloud() throws Exception
	{
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.cloudBookStatus).performClick();
		waitFor(() -> DBAdapter.getInstance().queryBookID(11002) != null);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.cloud_book_added), ShadowToast.getTextOfLatestToast());
		assertTrue(((CloudBook) row(0)).mIsInBookShelf);

		JsonObject saved = record("cloud_books", "bookid", "11003").deepCopy();
		page.getView().findViewById(R.id.cloud_edit).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(((CloudBook) row(1)).mSelect);
		page.getView().findViewById(R.id.cloud_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(null, record("cloud_books", "bookid", "11003"));
		assertEquals(activity.getString(R.string.cloud_book_delete_success), ShadowToast.getTextOfLatestToast());
		server.collection("cloud_books").add(saved);
	}

	@Test
	public void albumsListAndReserveDelete() throws Exception
	{
		page.getView().findViewById(R.id.cloud_tab_album).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("百年孤独", ((Album) row(0)).name);

		page.getView().findViewById(R.id.cloud_tab_reserve).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		CloudReserveBean.ReserveItem reserve = (CloudReserveBean.ReserveItem) row(0);
		assertEquals("活着", reserve.bookName);
		assertTrue(reserve.purchasable);
		View buy = list.getAdapter().getView(0, null, list).findViewById(R.id.cloud_discount_buy);
		assertEquals("去购买", ((TextView) buy).getText().toString());

		JsonObject saved = record("cloud_reserves", "reserveId", "r2").deepCopy();
		page.getView().findViewById(R.id.cloud_edit).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		page.getView().findViewById(R.id.cloud_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(null, record("cloud_reserves", "reserveId", "r2"));
		assertEquals("活着", ((CloudReserveBean.ReserveItem) row(0)).bookName);
		server.collection("cloud_reserves").add(saved);
	}

	@Test
	public void boughtReserveFoundInAssetsOnReturn() throws Exception
	{
		page.getView().findViewById(R.id.cloud_tab_reserve).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		CloudReserveBean.ReserveItem reserve = (CloudReserveBean.ReserveItem) row(0);
		reserve.id = "11001";
		page.mClickBook = reserve;
		page.onResume();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.cloud_asset_exist, "活着"), ShadowToast.getTextOfLatestToast());
		assertFalse(page.mClickBook != null);
	}

	@Test
	public void openingCloudBookDownloadsItsFile() throws Exception
	{
		CloudBook book = (CloudBook) row(2);
		assertEquals(11001, book.mBookId);
		list.getAdapter().getView(2, null, list).performClick();
		File file = new File(book.getFilePath());
		waitFor(() -> file.exists());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("山海经"));
		// the finished download marks the book downloaded and puts it on the shelf
		waitFor(() -> DBAdapter.getInstance().queryBookID(11001) != null);
		assertEquals(file.getPath(), DBAdapter.getInstance().queryBookID(11001).mFile);
		assertEquals(4, book.mDownStatus);
		open(3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(activity.getString(R.string.plugin_open), ((TextView) row.findViewById(R.id.cloudBookStatus)).getText().toString());
		file.delete();
	}

	@Test
	public void missingBookFileFailsItsDownload() throws Exception
	{
		JsonObject book = addCloudBook("", 11051, "阿Q正传.txt");
		try
		{
			open(4);
			assertEquals(11051, ((CloudBook) row(0)).mBookId);
			list.getAdapter().getView(0, null, list).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(activity.getString(R.string.download_net_error_tips), ShadowToast.getTextOfLatestToast());
			assertFalse(new File(((CloudBook) row(0)).getFilePath()).exists());
			assertNull(DBAdapter.getInstance().queryBookID(11051));
		} finally
		{
			server.collection("cloud_books").remove(book);
		}
	}

	@Test
	public void signedInUserListsOwnCloudBooks() throws Exception
	{
		// the guest's books are synced by now; reader1 has only 围城
		JsonObject book = addCloudBook("reader1", 11060, "围城.txt");
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		try
		{
			open(1);
			assertEquals("围城", ((CloudBook) row(0)).getBookName());
			Account.getInstance().logout();
			open(3);
		} finally
		{
			server.collection("cloud_books").remove(book);
			Account.getInstance().logout();
		}
	}

	@Test
	public void serialEpubPackStaysUnpaid() throws Exception
	{
		assertEquals(11003, ((CloudBook) row(1)).mBookId);
		list.getAdapter().getView(1, null, list).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.pack_accept_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(((CloudBook) row(1)).getFilePath().endsWith("边城.zyepub"));
	}
}
