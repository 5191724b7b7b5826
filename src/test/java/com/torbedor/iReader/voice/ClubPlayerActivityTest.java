package com.torbedor.iReader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.DAO.RelationDAO;
import com.torbedor.iReader.voice.media.VoicePlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import fendevia.proxy.ProxyServer;

@RunWith(RobolectricTestRunner.class)
public class ClubPlayerActivityTest
{
	private ActivityBookShelf  shelf;
	private ClubPlayerActivity player;
	private ActivityController<ClubPlayerActivity> playerController;

	/** The player and the app's current screen outlive a test: stop and close them. */
	@After
	public void close()
	{
		VoicePlayer.getInstance().stop();
		playerController.pause().stop().destroy();
	}

	@Before
	public void openByRoute() throws Exception
	{
		TestBackend.start();
		// the shelf database outlives a test: the related book must not be on the shelf already
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		android.os.Bundle args = new android.os.Bundle();
		args.putInt("albumId", 5001);
		args.putInt("reqType", 26);
		args.putBoolean("isPlay", true);
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(shelf, "page://main/ClubPlayerActivity", args));
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		player = (playerController = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup()).get();
		waitFor(() -> VoicePlayer.getInstance().getPlayState() == VoicePlayer.STATE_PLAYING);
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 300 && !done.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private String text(int id)
	{
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void playsPausesAndStopsAtAPaidChapter() throws Exception
	{
		assertEquals("三体（有声版）", text(R.id.club_album_name));
		assertEquals("第1集 科学边界", text(R.id.club_chapter_name));
		assertEquals(3, PluginRely.getPlayStateClub());
		player.findViewById(R.id.club_play).performClick();
		assertEquals(VoicePlayer.STATE_PAUSED, VoicePlayer.getInstance().getPlayState());
		assertEquals(player.getString(R.string.voice_play), text(R.id.club_play));

		player.findViewById(R.id.club_next).performClick();
		waitFor(() -> VoicePlayer.getInstance().getPlayState() == VoicePlayer.STATE_PLAYING);
		assertEquals(2, VoicePlayer.getInstance().getCurrentChapter().mChapterId);

		player.findViewById(R.id.club_next).performClick();
		waitFor(() -> player.getString(R.string.voice_need_fee).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(VoicePlayer.STATE_IDLE, VoicePlayer.getInstance().getPlayState());
	}

	@Test
	public void proxyServesCachedChapterByRange() throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(ProxyServer.getInstance().getBaseUrl() + "/5001/1.mp3").openConnection();
		c.setRequestProperty("Range", "bytes=0-3");
		assertEquals(206, c.getResponseCode());
		byte[] head = new byte[4];
		InputStream in = c.getInputStream();
		assertEquals(4, in.read(head));
		in.close();
		assertEquals("RIFF", new String(head, "US-ASCII"));
		assertTrue(new File(VoicePlayer.getCacheDir(), "5001_1.mp3").exists());
	}

	@Test
	public void readButtonOpensTheRelatedBookAndCachesTheRelation() throws Exception
	{
		player.findViewById(R.id.club_read).performClick();
		final Intent[] opened = new Intent[1];
		waitFor(() -> opened[0] != null || (opened[0] = shadowOf(shelf).getNextStartedActivity()) != null
				|| (opened[0] = shadowOf(player).getNextStartedActivity()) != null);
		assertEquals(URL.URL_BOOK_ONLINE_DETAIL + 8001, opened[0].getStringExtra("url"));
		assertNotNull(RelationDAO.getInstance().query(5001, RelationManager.RELATION_TYPE_3));
	}
}
