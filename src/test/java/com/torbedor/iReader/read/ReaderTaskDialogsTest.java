package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReader.ui.activity.UserConsent;
import com.chaozh.iReaderFree.R;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.FreeReadEndDialog;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;

import fendevia.devicefraud.DeviceIdReporter;
import fendevia.thirtytask.ThirtyTaskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderTaskDialogsTest
{
	/** Clicks after the quick-click interval. */
	static void click(View view) throws InterruptedException
	{
		Thread.sleep(600);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean startedWith(Activity_BookBrowser_TXT reader, String text)
	{
		Intent next = shadowOf(reader).peekNextStartedActivity();
		if (next == null || next.getExtras() == null)
			return false;
		for (String key : next.getExtras().keySet())
			if (String.valueOf(next.getExtras().get(key)).contains(text))
				return true;
		return false;
	}

	@Test
	public void limitedFreeBookEndedShowsDialogChargeOpensFeePageContinueNeedsAgreementThatStartsTheDeviceId() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonObject book = new JsonObject();
		book.addProperty("bookId", 9301);
		book.addProperty("freeLimitEnd", 1L);
		server.collection("online_books").add(book);
		OnlineChapterTest.chapter(server, 9301, 1, 0);
		OnlineChapterTest.chapter(server, 9301, 2, 1);

		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		BookReaderEntrance.openBook(9301, null);
		Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		BookBrowserFragment page = reader.getFragment();
		assertTrue(OnlineChapterTest.waitFor(() -> page.getController().layoutCore.getPageText().startsWith("第1章")));
		assertFalse(page.nextPage());
		assertTrue(OnlineChapterTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FreeReadEndDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		try
		{
			click(dialog.findViewById(R.id.Id_right_btn));
			assertTrue(dialog.isShowing());
			assertFalse(UserConsent.isPrivacyAgreed());

			click(dialog.findViewById(R.id.Id_left_btn));
			assertTrue(startedWith(reader, "/api/fee/chapPreview?bid=9301&cid=2"));
			assertTrue(dialog.isShowing());

			// agreeing gives the consents and starts the device-risk id: uploaded, then in the URLs
			assertFalse(PluginRely.appendURLParamAndBoxId("http://127.0.0.1/a").contains("smboxid"));
			Account.getInstance().updateAccountInfo("{\"userName\":\"reader_sm\"}", true);
			click(dialog.findViewById(R.id.free_read_end__user_allow_check));
			click(dialog.findViewById(R.id.Id_right_btn));
			assertFalse(dialog.isShowing());
			assertTrue(UserConsent.isPrivacyAgreed());
			assertEquals("第1章", page.getController().layoutCore.getChapterNameCur());
			assertTrue(OnlineChapterTest.waitFor(() -> server.collection("device_ids").toString().contains("reader_sm")));
			String id = DeviceIdReporter.getDeviceId();
			assertTrue(id.startsWith("SM") && server.collection("device_ids").toString().contains("\"usr\":\"reader_sm\",\"smboxid\":\"" + id));
			assertTrue(PluginRely.appendURLParamAndBoxId("http://127.0.0.1/a").contains("smboxid=" + id));
		}
		finally
		{
			UserConsent.setPrivacyAgreed(false);
			UserConsent.setNetworkAllowed(false);
			Account.getInstance().logout();
			for (String flag : new String[] { "sdkStarted", "deviceIdReady", "deviceIdUploaded" })
				ReflectionHelpers.setStaticField(DeviceIdReporter.class, flag, false);
		}
	}

	@Test
	public void goldBadgeAndThirtyDayTaskFromTheGoldConfig() throws Exception
	{
		TestBackend.start();
		// the red envelope pulses with two animators that start each other: give them real time
		ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 1f));
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader2\",\"token\":\"t-reader2\"}", true);
		try
		{
			String path = ReaderTest.writeBook("thirty.txt", ReaderTest.longChapter("第一章 开始", "line ")
					+ "第二章 结束\nthe end\n", "UTF-8");
			Activity_BookBrowser_TXT reader = ReaderTest.openFromShelf(path).get();
			BookBrowserFragment page = reader.getFragment();
			ViewGroup frame = (ViewGroup) reader.findViewById(R.id.read_book_frame);
			ViewGroup badge = null;
			for (int i = 0; i < frame.getChildCount(); i++)
				if (frame.getChildAt(i) instanceof AnimProgressLayout)
					badge = (ViewGroup) frame.getChildAt(i);
			TextView count = (TextView) ((ViewGroup) badge.getChildAt(1)).getChildAt(1);
			assertTrue(OnlineChapterTest.waitFor(() -> count.getText().toString().equals("3")));
			// the 30-day task comes in its own answer
			final Object overlays = ReflectionHelpers.getField(page, "mOverlays");
			assertTrue(OnlineChapterTest.waitFor(() -> ReflectionHelpers.getField(overlays, "mThirtyTask") != null));

			while (reader.findViewById(R.id.Id_thirty_task_title) == null)
				assertTrue(page.nextPage());
			assertEquals("第一章 开始", page.getController().layoutCore.getChapterNameCur());
			assertEquals("新用户8元红包待领取", ((TextView) reader.findViewById(R.id.Id_thirty_task_title)).getText().toString());
			assertTrue(page.prevPage());
			assertEquals(View.GONE, ((View) reader.findViewById(R.id.Id_thirty_task_layout).getParent()).getVisibility());

			assertTrue(page.onBackPress());
			assertFalse(reader.isFinishing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ThirtyTaskDialog && dialog.isShowing());
			assertEquals("8", ((TextView) dialog.findViewById(R.id.Id_withdraw_coin_count)).getText().toString());
			Thread.sleep(600);
			dialog.findViewById(R.id.Id_withdraw_content_layout_thirty).performClick();
			assertFalse(dialog.isShowing());
			Intent main = shadowOf(reader).getNextStartedActivity();
			assertEquals("welfare", main.getStringExtra(ActivityBookShelf.KEY_TAB));

			page.onBackPress();
			assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ThirtyTaskDialog).count());
		}
		finally
		{
			Account.getInstance().logout();
		}
	}
}
