package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.ui.manager.JumpAppOutFloatWindowMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JumpAppOutFloatWindowTest
{
	@After
	public void tearDown()
	{
		ProxyFactory.sFloatWindowMaxShowCount = 0;
		JumpAppOutFloatWindowMgr.INSTANCE.clearFloatWindowTips();
	}

	static boolean recorded(String label)
	{
		for (Object[] record : AdThirdStats.getRecords())
			if (record.length > 2 && String.valueOf(record[2]).contains("\"" + label + "\""))
				return true;
		return false;
	}

	@Test
	public void withoutTheAdStrategyNothingShowsAndWithoutThePermissionThePromptShowsOnceADay()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		AdThirdStats.clearRecords();
		Dialog before = ShadowDialog.getLatestDialog();
		JumpAppOutFloatWindowMgr.INSTANCE.tryShowFloatWindow(activity, 100, 0, "第3章");
		assertTrue(recorded("invalid_strategy"));
		assertSame(before, ShadowDialog.getLatestDialog());

		ProxyFactory.sFloatWindowMaxShowCount = 2;
		ShadowSettings.setCanDrawOverlays(false);
		JumpAppOutFloatWindowMgr.INSTANCE.tryShowFloatWindow(activity, 100, 0, "第3章");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(recorded("permissions_tips_show"));
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorded("permissions_tips_click"));

		JumpAppOutFloatWindowMgr.INSTANCE.tryShowFloatWindow(activity, 100, 0, "第3章");
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withThePermissionTheWindowShowsOverOtherAppsAndATapBringsTheAppBack()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ProxyFactory.sFloatWindowMaxShowCount = 1;
		ShadowSettings.setCanDrawOverlays(true);
		AdThirdStats.clearRecords();
		JumpAppOutFloatWindowMgr.INSTANCE.tryShowFloatWindow(activity, 100, 0, "第3章");
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		TextView window = (TextView) views.get(views.size() - 1);
		assertEquals("返回阅读 第3章", window.getText().toString());
		assertTrue(recorded("float_window_show"));

		window.performClick();
		assertEquals(ActivityBookShelf.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(recorded("float_window_click"));
		assertFalse(((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(window));
	}
}
