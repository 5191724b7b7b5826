package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.adThird.ThirdSdkInitializer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushChainTest
{
	private BackendServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mServer = TestBackend.start();
		// a new process: the chain starts again
		ReflectionHelpers.setField(PushStatusManager.getInstance(), "mContext", null);
		synchronized (mServer.collection("push_tokens"))
		{
			mServer.collection("push_tokens").getAsJsonArray().asList().clear();
		}
	}

	private JsonObject waitForReport(String channel) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			ShadowLooper.idleMainLooper();
			for (JsonElement e : mServer.collection("push_tokens"))
			{
				if (e.getAsJsonObject().get("channel").getAsString().equals(channel)) return e.getAsJsonObject();
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no token reported for " + channel);
	}

	private List<Notification> notifications()
	{
		return shadowOf((NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void chainFallsThroughToUmengReportsTokenAndShowsMessagesThatOpenTheirLink() throws Exception
	{
		PushStatusManager.getInstance().start(APP.getAppContext());
		JsonObject report = waitForReport("youmeng");
		assertTrue(PushStatusManager.getInstance().getCurrentAgent() instanceof UMPushAgent);
		assertEquals(PushStatusManager.getInstance().getAlias(), report.get("token").getAsString());
		assertEquals("ireader_local_umeng_key", report.get("apiKey").getAsString());
		for (int i = 0; i < 200 && !PushStatusManager.getInstance().getAliasResult("youmeng"); i++)
		{
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(PushStatusManager.getInstance().getAliasResult("youmeng"));

		PushAgent agent = PushAgent.getInstance(APP.getAppContext());
		agent.deliver(new UMessage("t", "x", "{\"title\":\"新书上架\",\"content\":\"快来看看\",\"extra\":\"page://main/ClearCacheFragment\",\"enabled\":true}"));
		ShadowLooper.idleMainLooper();
		Notification shown = notifications().get(notifications().size() - 1);
		assertEquals("新书上架", shown.extras.getString(Notification.EXTRA_TITLE));

		// a tap starts the launcher, or hands it the intent when it runs: both open the link
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		ActivityBookShelf started = Robolectric.buildActivity(ActivityBookShelf.class, tap).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(started.getCoverFragmentManager().getTopFragment() instanceof ClearCacheFragment);
		ActivityController<ActivityBookShelf> running = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		assertNull(running.get().getCoverFragmentManager().getTopFragment());
		running.newIntent(tap);
		ShadowLooper.idleMainLooper();
		assertTrue(running.get().getCoverFragmentManager().getTopFragment() instanceof ClearCacheFragment);

	}

	@Test
	public void oppoDeviceRegistersWithHeytapAndReportsItsToken() throws Exception
	{
		String manufacturer = Build.MANUFACTURER;
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
		JsonObject report;
		try
		{
			PushStatusManager.getInstance().start(APP.getAppContext());
			report = waitForReport("oppo");
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
		}
		assertTrue(report.get("token").getAsString().startsWith("OPPO_"));
		assertTrue(PushStatusManager.getInstance().isRegistered());
		assertTrue(PushStatusManager.getInstance().getCurrentAgent() instanceof OPPOPushAgent);
	}

	@Test
	public void umengRegisterFailureEndsTheChain() throws Exception
	{
		ThirdSdkInitializer.init(APP.getAppContext());
		String secret = UMConfigure.getPushSecret();
		ReflectionHelpers.setStaticField(UMConfigure.class, "sPushSecret", null);
		try
		{
			PushStatusManager.getInstance().start(APP.getAppContext());
			for (int i = 0; i < 200 && PushStatusManager.getInstance().getCurrentAgent() != null; i++)
			{
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
			}
		}
		finally
		{
			ReflectionHelpers.setStaticField(UMConfigure.class, "sPushSecret", secret);
		}
		assertNull(PushStatusManager.getInstance().getCurrentAgent());
	}
}
