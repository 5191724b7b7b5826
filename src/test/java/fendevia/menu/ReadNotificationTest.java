package fendevia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadNotificationTest
{
	private static Notification shown() throws Exception
	{
		NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(manager).getNotification(1001) != null)
				return shadowOf(manager).getNotification(1001);
			Thread.sleep(50);
		}
		return null;
	}

	/** The config the app asks for at start schedules the reminder; a user who read too little today gets it once. */
	@Test
	public void reminderShowsOnceADayForAUserWhoReadLittle() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonObject config = new JsonObject();
		config.addProperty("pushTime", 0);
		config.addProperty("readTime", 5);
		config.addProperty("title", "今天还没读书");
		config.addProperty("content", "继续读下去吧");
		config.addProperty("pushType", "recall");
		server.collection("recall_push").add(config);
		// the once-a-day mark is kept per user in preferences that outlive a test: a user of its own,
		// and a screen that is not the reader or the player in front
		Account.getInstance().updateAccountInfo("{\"userName\":\"recall_reader\"}", true);
		Robolectric.buildActivity(ActivityBookShelf.class).setup();
		try
		{
			ReadRecallPushConfig.load();
			Notification notification = shown();
			assertNotNull(notification);
			assertEquals("今天还没读书", shadowOf(notification).getContentTitle().toString());

			NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
			ReadNotificationManager.scheduleNotice(true);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(manager).getNotification(1001));
		}
		finally
		{
			server.collection("recall_push").remove(config);
			Account.getInstance().logout();
		}
	}
}
