package fendevia.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.request.BookShelfManager;
import fendevia.request.ChapterTokenRequest;

@RunWith(RobolectricTestRunner.class)
public class DrmTokenTest
{
	static Object[] request(int bookId, int chapterId) throws InterruptedException
	{
		final Object[] result = new Object[2];
		BookShelfManager.getInstance().execute(new ChapterTokenRequest(bookId, chapterId, false), new DownloadObserver()
		{
			@Override
			public void update(DownloadTask task, boolean isSuccess, Object resObj)
			{
				result[0] = isSuccess;
				result[1] = resObj;
			}
		});
		for (int i = 0; i < 100 && result[0] == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return result;
	}

	@Test
	public void freeChapterTokenIsSavedAndLoadedPaidChapterIsRefused() throws Exception
	{
		BackendServer server = TestBackend.start();
		for (int id = 1; id <= 2; id++)
		{
			JsonObject c = new JsonObject();
			c.addProperty("bookId", 7701);
			c.addProperty("chapterId", id);
			c.addProperty("fee", id - 1);
			server.collection("chapters").add(c);
		}

		Object[] free = request(7701, 1);
		assertEquals(true, free[0]);
		byte[] key = MessageDigest.getInstance("SHA-1").digest("7701:1".getBytes("UTF-8"));
		assertArrayEquals(key, ChapterTokenRequest.loadToken(7701, 1, new StringBuilder()));

		Object[] paid = request(7701, 2);
		assertEquals(false, paid[0]);
		assertEquals(90009, ((DrmResultInfo) paid[1]).code);
		assertNull(ChapterTokenRequest.loadToken(7701, 2, null));
	}
}
