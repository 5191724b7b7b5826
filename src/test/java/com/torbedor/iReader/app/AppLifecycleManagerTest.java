package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.chaozh.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ReaderTest;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

// Instrumented so that the lifecycle's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.torbedor.iReader.app")
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleManagerTest
{
	private IreaderApplication mApp;

	/**
	 * Robolectric makes a new Application for each test while statics stay: start the app afresh,
	 * as a new process would.
	 */
	@Before
	public void restartApp() throws Exception
	{
		mApp = (IreaderApplication) RuntimeEnvironment.getApplication();
		Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
		callbacks.setAccessible(true);
		((List<?>) callbacks.get(mApp)).clear();
		Field instance = AppLifecycleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		IreaderApplication.isColdStart = true;
		mApp.onCreate();
	}

	@Test
	public void foregroundBackgroundNotificationAndHotSplash()
	{
		FILE.writeFile("{\"bookId\":12,\"bookName\":\"三体\",\"currentChapIndex\":3}".getBytes(), PATH.getColdOpenBookFilePath());
		ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		assertTrue(APP.sIsFontground);
		assertTrue(AppLifecycleManager.bookShelfCreated);
		assertEquals("task_toufang_foreground", AdThirdStats.getRecords().get(AdThirdStats.getRecords().size() - 1)[1]);

		shelf.pause().stop();
		assertFalse(APP.sIsFontground);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("继续阅读《三体》", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("阅读至 第3章", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// a short stay away: no splash; the notification goes
		shelf.start().resume();
		assertTrue(APP.sIsFontground);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertNull(shadowOf(shelf.get()).getNextStartedActivity());

		shelf.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		shelf.start().resume();
		Intent splash = shadowOf(shelf.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra(WelcomeActivity.KEY_HOT_LAUNCH, false));
	}

	@Test
	public void leavingFromTheShelfNamesTheBookLastRead() throws Exception
	{
		FILE.delete(PATH.getColdOpenBookFilePath());
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
		BookItem book = new BookItem();
		book.mFile = ReaderTest.writeBook("cold.txt", ReaderTest.longChapter("第一章 开始", "a ") + ReaderTest.longChapter("第二章 路上", "b "), "UTF-8");
		book.mName = "cold";
		DBAdapter.getInstance().insertBook(book);
		ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<Activity_BookBrowser_TXT> reader = ReaderTest.tapOnShelf(shelf.get(), book.mFile);
		shelf.pause().stop();
		reader.get().getFragment().getController().layoutCore.onGotoChapter(1);
		reader.get().finish();
		reader.pause().stop().destroy();
		shelf.restart().resume();

		shelf.pause().stop();
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("继续阅读《cold》", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("第二章 路上", shown.extras.getString(Notification.EXTRA_TEXT));
		DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOK, null, null);
	}
}
