package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceRemindFragmentTest
{
	/** The account outlives a test in this sandbox: sign out again. */
	@After
	public void signOut()
	{
		Account.getInstance().updateAccountInfo("{}", true);
	}

	@Test
	public void routeOpensTheUsersReminders() throws Exception
	{
		TestBackend.start();
		Account.getInstance().updateAccountInfo("{\"userName\":\"shelf_user\",\"token\":\"t\"}", true);
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/PriceRemindFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof PriceRemindFragment);
		final ListView list = (ListView) activity.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.page_list);
		BookShelfTabTest.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("三体 ¥9.90（已降价，原价¥19.90）", list.getAdapter().getItem(0));
		assertEquals("活着 ¥12.00", list.getAdapter().getItem(1));
	}
}
