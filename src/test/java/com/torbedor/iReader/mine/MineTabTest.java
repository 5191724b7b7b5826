package com.torbedor.iReader.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest
{
	private BackendServer server;
	private ActivityBookShelf activity;
	private ActivityController<ActivityBookShelf> controller;

	@After
	public void closeActivity()
	{
		if (controller != null) controller.pause().stop().destroy();
	}

	@Before
	public void setUp() throws Exception
	{
		server = TestBackend.start();
		Account.getInstance().logout();
	}

	public static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 1500 && !done.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void openMine()
	{
		activity = (controller = Robolectric.buildActivity(ActivityBookShelf.class).setup()).get();
		activity.getTabView(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView text(int id)
	{
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void signedInShowsServerDataAndUploadsTasks() throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		// the stand-in and the task list outlive a test: earlier uploads are forgotten, and tasks
		// still pending from an earlier test go up with this one
		JsonArray stored = server.collection("tasks");
		synchronized (stored)
		{
			stored.asList().clear();
		}
		TaskMgr.getInstance().addFeatureTask(7);
		openMine();
		assertEquals("reader1", text(R.id.mine_name).getText().toString());
		await(() -> text(R.id.mine_total_time).getText().toString().contains("1380"));
		assertTrue(text(R.id.mine_vip).getText().toString().contains("未开通"));
		await(() -> server.collection("tasks").size() >= 1);
		assertEquals("reader1", server.collection("tasks").get(0).getAsJsonObject().get("usr").getAsString());

		text(R.id.mine_vip).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith(URL.URL_BASE_PHP + "/page/vip?usr=reader1"));
	}

	@Test
	public void signedOutShowsLoginAndHeadOpensLogin()
	{
		openMine();
		assertEquals(activity.getString(R.string.mine_login_tip), text(R.id.mine_name).getText().toString());
		activity.findViewById(R.id.mine_head).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void staleTokenSignsOut() throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"old\"}", true);
		openMine();
		await(() -> !Account.getInstance().isLoggedIn());
		assertEquals("账号已下线，请重新登录", ShadowToast.getTextOfLatestToast());
		await(() -> activity.getString(R.string.mine_login_tip).equals(text(R.id.mine_name).getText().toString()));
	}

	@Test
	public void nightSwitchTogglesConfig()
	{
		openMine();
		boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
		activity.findViewById(R.id.mine_night).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!night, ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
	}

	@Test
	public void welfareTabShowsWelfarePage() throws Exception
	{
		activity = (controller = Robolectric.buildActivity(ActivityBookShelf.class).setup()).get();
		activity.getTabView(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(URL.URL_WELFARE_DEFAULT));
		assertFalse(activity.findViewById(R.id.web_title_bar).getVisibility() == View.VISIBLE);
		try (InputStream in = new java.net.URL(url).openStream())
		{
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("福利"));
		}
	}
}
