package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonElement;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeListFragmentTest
{
	private ActivityBookShelf activity;
	private RecyclerView list;

	@Before
	public void shelfWithSerialBooks() throws Exception
	{
		TestBackend.start();
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		for (int id : new int[] { 501, 502, 503 })
		{
			BookItem book = new BookItem();
			book.mName = "book" + id;
			book.mFile = "/books/" + id + ".epub";
			book.mBookID = id;
			DBAdapter.getInstance().insertBook(book);
		}
		BookshelfManager.getInstance().refreshShelf();
	}

	private void open(String user, int type) throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"" + user + "\",\"token\":\"t\"}", true);
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		Bundle args = new Bundle();
		args.putInt("type", type);
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/SubscribeListFragment", args));
		shadowOf(Looper.getMainLooper()).idle();
		SubscribeListFragment page = (SubscribeListFragment) activity.getCoverFragmentManager().getTopFragment();
		list = page.getRecyclerView();
		BookShelfTabTest.await(() -> list.getAdapter().getItemCount() > 0);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
	}

	private SwitchCompat rowSwitch(int row)
	{
		ViewGroup content = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
		return (SwitchCompat) content.getChildAt(2);
	}

	private int subscriptions(String user, String bookId) throws Exception
	{
		int n = 0;
		for (JsonElement e : TestBackend.start().collection("subscriptions"))
		{
			if (e.getAsJsonObject().get("usr").getAsString().equals(user)
					&& (bookId == null || e.getAsJsonObject().get("bookId").getAsString().equals(bookId))) n++;
		}
		return n;
	}

	@Test
	public void unsubscribedSerialBooksSubscribeOneThenAll() throws Exception
	{
		open("sub_user", 1);
		assertEquals(2, list.getAdapter().getItemCount());
		rowSwitch(0).setChecked(true);
		// The shelf's most recently read book comes first.
		BookShelfTabTest.await(() -> subscriptions("sub_user", "502") == 1);
		activity.findViewById(R.id.subscribe_all).performClick();
		BookShelfTabTest.await(() -> subscriptions("sub_user", null) == 2);
	}

	@Test
	public void subscribedListUnsubscribesOne() throws Exception
	{
		open("shelf_user", 0);
		ViewGroup text = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(1);
		assertEquals("连载四", ((TextView) text.getChildAt(0)).getText().toString());
		assertTrue(rowSwitch(0).isChecked());
		rowSwitch(0).setChecked(false);
		BookShelfTabTest.await(() -> subscriptions("shelf_user", "504") == 0);
	}

	@Test
	public void notificationsOffAsksFirstAndFailureToasts() throws Exception
	{
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).setNotificationsEnabled(false);
		open("", 1);
		rowSwitch(0).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, subscriptions("", null));

		shadowOf(nm).setNotificationsEnabled(true);
		rowSwitch(1).setChecked(true);
		BookShelfTabTest.await(() -> "开启失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rowSwitch(1).isChecked());
	}
}
