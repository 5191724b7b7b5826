package fendevia.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiUploadTaskTest
{
	private static class Outcome implements StatusCallback, OnDoneListener
	{
		final List<String> seen = new ArrayList<String>();

		@Override
		public void onStatus(int code)
		{
			seen.add("status " + code);
		}

		@Override
		public void onSuccess()
		{
			seen.add("done");
		}
	}

	private static List<String> upload(String url) throws Exception
	{
		Outcome outcome = new Outcome();
		Context context = RuntimeEnvironment.getApplication();
		new ApiUploadTask(url, "key", "{\"a\":1}", outcome, context).run();
		shadowOf(Looper.getMainLooper()).idle();
		return outcome.seen;
	}

	@Test
	public void uploadsReportDoneFailedOrOffline() throws Exception
	{
		TestBackend.start();
		assertEquals("done", upload(URL.URL_BASE_PHP + "/log_agent/rlog").get(0));
		assertEquals("status 1", upload(URL.URL_BASE_PHP + "/no/such/path").get(0));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("status 0", upload(URL.URL_BASE_PHP + "/log_agent/rlog").get(0));
	}
}
