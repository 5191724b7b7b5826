package fendevia.youdao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.thirdplatform.oauth2.AccessToken;
import com.youdao.note.YoudaoNoteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoudaoNoteClientTest
{
	private final List<String> mResults = new ArrayList<String>();

	private final YoudaoNoteCallback mCallback = new YoudaoNoteCallback()
	{
		@Override
		public void onSuccess(Bundle data)
		{
			mResults.add("ok");
		}

		@Override
		public void onFail(boolean authError)
		{
			mResults.add(authError ? "auth" : "fail");
		}
	};

	private void await(int count) throws InterruptedException
	{
		for (int i = 0; i < 500 && mResults.size() < count; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void notesAreCreatedWithAValidTokenAndRefusedOtherwise() throws Exception
	{
		YoudaoNoteServer server = new YoudaoNoteServer(Collections.singleton("tok1"));
		System.setProperty("net.host.note.youdao.com", server.start());
		try
		{
			long later = System.currentTimeMillis() + 60000;
			YoudaoNoteClient client = new YoudaoNoteClient(new AccessToken("tok1", later), "key");
			client.setCallback(mCallback);
			client.createNote("book", "author", "title", "a marked line");
			await(1);
			assertEquals("ok", mResults.get(0));
			assertEquals("a marked line", server.notes.get(0).get("content"));

			client.setAuth(new AccessToken("revoked", later));
			client.fetchUser();
			await(2);
			assertEquals("auth", mResults.get(1));

			client.setAuth(new AccessToken("tok1", System.currentTimeMillis() - 1));
			client.createNote("book", "author", "title", "x");
			assertEquals("auth", mResults.get(2));
			assertEquals(1, server.notes.size());
		}
		finally
		{
			server.stop();
			System.clearProperty("net.host.note.youdao.com");
		}
	}
}
