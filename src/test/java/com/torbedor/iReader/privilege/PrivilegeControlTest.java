package com.torbedor.iReader.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.SPStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.AdVideoConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivilegeControlTest
{
	private BackendServer server;
	private final JsonObject vip = new JsonObject();

	@Before
	public void setUp() throws Exception
	{
		server = TestBackend.start();
		PrivilegeControl.getInstance().clearVipCache();
		PrivilegeControl.getInstance().resetUnlock();
	}

	@After
	public void tearDown()
	{
		AdVideoConfig.setTtsUnlockTacticInfo(null);
		server.collection("vip").remove(vip);
		PrivilegeControl.getInstance().clearVipCache();
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 300 && !done.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void vipComesOnlyFromTheServerStore() throws Exception
	{
		Robolectric.buildActivity(ActivityBookShelf.class).setup();
		PrivilegeControl.getInstance().refreshPrivilege();
		final long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertFalse(PrivilegeControl.getInstance().hasPrivilege(false));

		vip.addProperty("usr", "");
		vip.addProperty("kind", "vipInfo");
		vip.addProperty("vipType", 1);
		vip.addProperty("vipExpire", System.currentTimeMillis() / 1000 + 3600);
		server.collection("vip").add(vip);
		PrivilegeControl.getInstance().refreshPrivilege();
		waitFor(() -> PrivilegeControl.getInstance().hasPrivilege(false));
		assertTrue(PrivilegeControl.getInstance().hasPrivilege(false));
		assertTrue(PrivilegeControl.getInstance().getRemainingPrivilegeMs() > 3500 * 1000L);
	}

	@Test
	public void signingInLoadsTheUsersVipAndSigningOutDropsIt() throws Exception
	{
		vip.addProperty("usr", "reader1");
		vip.addProperty("kind", "vipInfo");
		vip.addProperty("vipType", 1);
		vip.addProperty("vipExpire", System.currentTimeMillis() / 1000 + 3600);
		server.collection("vip").add(vip);
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		waitFor(() -> PrivilegeControl.getInstance().hasPrivilege(false));
		assertTrue(PrivilegeControl.getInstance().hasPrivilege(false));
		Account.getInstance().logout();
		assertFalse(PrivilegeControl.getInstance().hasPrivilege(false));

		// an answer for the old user that comes after the sign-out is dropped
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		Account.getInstance().logout();
		final long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertFalse(PrivilegeControl.getInstance().hasPrivilege(false));
	}

	@Test
	public void rewardMinutesCountDownWhileListening()
	{
		Bundle tactic = new Bundle();
		tactic.putString("param_tactic_id", "t1");
		AdVideoConfig.setTtsUnlockTacticInfo(tactic);
		final List<Intent> finished = new ArrayList<>();
		LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				finished.add(intent);
			}
		}, new IntentFilter("voice_play_sound_time_on_finish"));

		PrivilegeControl.getInstance().addFreeTime(true, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000L, PrivilegeControl.getInstance().getUnlockRemainingTime());

		SPStore.getInstance().putInt("SP_TING_LAST_TASK_FLOAT_TYPE", 1);
		SPStore.getInstance().putBoolean("sp_ting_cur_is_playing", true);
		// the countdown starts on a change of state, and an earlier test may have left it playing
		PluginRely.notifyPlayerState(0);
		PluginRely.play(9001, "有声书", 1, "第一章", 26);
		assertTrue(PrivilegeControl.getInstance().isUnlockTimeRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		long remain = PrivilegeControl.getInstance().getUnlockRemainingTime();
		assertTrue("remain " + remain, remain <= 41000 && remain >= 39000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertEquals(0L, PrivilegeControl.getInstance().getUnlockRemainingTime());
		assertEquals(1, finished.size());
		assertFalse(PrivilegeControl.getInstance().isPrivilegedOrUnlocked());
	}

	@Test
	public void dailyGiftIsGrantedOnceADay() throws Exception
	{
		Bundle tactic = new Bundle();
		tactic.putString("param_tactic_id", "t1");
		tactic.putInt("param_tts_video_single_day_gift_time", 20);
		AdVideoConfig.setTtsUnlockTacticInfo(tactic);
		final int[] calls = new int[1];
		Runnable done = () -> calls[0]++;
		PrivilegeControl.getInstance().tryAddTodayGift(done);
		waitFor(() -> calls[0] == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20 * 60000L, PrivilegeControl.getInstance().getUnlockRemainingTime());

		PrivilegeControl.getInstance().tryAddTodayGift(done);
		waitFor(() -> calls[0] == 2);
		assertEquals(2, calls[0]);
		assertEquals(20 * 60000L, PrivilegeControl.getInstance().getUnlockRemainingTime());
	}
}
