package com.torbedor.iReader.setting;

import static com.torbedor.iReader.mine.MineTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonElement;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.FragmentSetting;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
	private BackendServer server;
	private ActivityBookShelf activity;
	private ActivityController<ActivityBookShelf> controller;
	private BaseFragment page;

	@After
	public void closeActivity()
	{
		if (controller != null) controller.pause().stop().destroy();
		// the account outlives a test in this sandbox: sign out again
		Account.getInstance().logout();
	}

	@Before
	public void openFromMineTab() throws Exception
	{
		server = TestBackend.start();
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		activity = (controller = Robolectric.buildActivity(ActivityBookShelf.class).setup()).get();
		activity.getTabView(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.mine_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page = activity.getCoverFragmentManager().getTopFragment();
		assertTrue(page instanceof FragmentSetting);
	}

	private String storedRecommend()
	{
		for (JsonElement e : server.collection("recommend"))
		{
			if (e.getAsJsonObject().get("usr").getAsString().equals("reader1")) return e.getAsJsonObject().get("status").getAsString();
		}
		return null;
	}

	@Test
	public void recommendSwitchIsSavedOnServer() throws Exception
	{
		final CheckBox recommend = (CheckBox) page.getView().findViewById(R.id.setting_recommend);
		boolean on = recommend.isChecked();
		recommend.performClick();
		final String expected = on ? "closed" : "open";
		await(() -> expected.equals(storedRecommend()));
		assertEquals(!on, ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend);
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception
	{
		page.getView().findViewById(R.id.setting_update).performClick();
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("发现新版本 1.1.0", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void logoutAfterConfirm() throws Exception
	{
		View logout = page.getView().findViewById(R.id.setting_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Account.getInstance().isLoggedIn());
		assertEquals(View.GONE, logout.getVisibility());
	}
}
