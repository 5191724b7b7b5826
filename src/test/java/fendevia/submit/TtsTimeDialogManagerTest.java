package fendevia.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ad.video.AdVideoConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TtsTimeDialogManagerTest
{
	private ActivityBookShelf activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		// nothing plays: an earlier test may have left the player's state on playing
		PluginRely.notifyPlayerState(0);
		PrivilegeControl.getInstance().resetUnlock();
	}

	@After
	public void tearDown()
	{
		AdVideoConfig.setTtsUnlockTacticInfo(null);
		ProxyFactory.TACTICS.clear();
	}

	@Test
	public void dailyGiftRewardVideoGrantsTheTacticMinutes() throws Exception
	{
		com.torbedor.backend.BackendServer server = com.torbedor.backend.TestBackend.start();
		Bundle tactic = new Bundle();
		tactic.putInt("param_tts_video_single_day_gift_time", 20);
		AdVideoConfig.setTtsUnlockTacticInfo(tactic);
		ProxyFactory.TACTICS.put("VIDEOUNLOCKTIME", "{\"popWindowTitle\":\"看视频领时长\",\"popWindowUnlockTime\":30}");

		new TtsTimeDialogManager().showGiveDailyTtsTimeDialog(activity, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("20", ((TextView) dialog.findViewById(R.id.Id_dialog_give_time_num)).getText().toString());
		TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok_btn);
		assertEquals("看视频领时长", ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30 * 60000L, PrivilegeControl.getInstance().getUnlockRemainingTime());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("30分钟"));
		// the reward is reported to the server
		for (int i = 0; i < 300 && server.collection("reward_reports").size() == 0; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("VIDEODAILYTIME", server.collection("reward_reports").get(0).getAsJsonObject().get("position").getAsString());
	}

	@Test
	public void downloadDialogOffersVideoOrOpensTheVipOrderPage()
	{
		new TtsTimeDialogManager().showDialogWithClick(activity, 0, "VIDEOFREE", "VIDEOCACHE", "5001",
				TtsTimeDialogManager.TYPE_DOWNLOAD, null, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(String.format(activity.getString(R.string.dialog_content_cache), TtsTimeDialogManager.MIN_CHAPTER_COUNT),
				((TextView) dialog.findViewById(R.id.Id_dialog_content_tv)).getText().toString());
		dialog.findViewById(R.id.Id_dialog_btn_left).performClick();
		Intent fee = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());
		assertTrue(fee.getStringExtra(ActivityFee.KEY_URL).endsWith("/page/vip?type=default&source_detail=book_download"));
	}
}
