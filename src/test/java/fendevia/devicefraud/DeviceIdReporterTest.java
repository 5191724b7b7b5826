package fendevia.devicefraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chaozh.iReader.ui.activity.UserConsent;
import com.google.gson.JsonElement;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdReporterTest
{
	private static String reportedId(BackendServer server, String usr)
	{
		for (JsonElement e : server.collection("device_ids"))
		{
			if (e.getAsJsonObject().get("usr").getAsString().equals(usr)) return e.getAsJsonObject().get("smboxid").getAsString();
		}
		return null;
	}

	@Test
	public void afterConsentTheDeviceIdIsUploadedAndJoinsRequests() throws Exception
	{
		BackendServer server = TestBackend.start();
		// the app started without consent: nothing is asked of the SDK
		assertEquals("", DeviceIdReporter.getDeviceId());
		assertEquals(-1, PluginRely.appendURLParamAndBoxId("http://127.0.0.1/a?b=1").indexOf("smboxid"));

		Account.getInstance().updateAccountInfo("{\"userName\":\"reader_sm\"}", true);
		UserConsent.setNetworkAllowed(true);
		UserConsent.setPrivacyAgreed(true);
		try
		{
			DeviceIdReporter.initialize(APP.getAppContext());
			for (int i = 0; i < 300 && reportedId(server, "reader_sm") == null; i++)
			{
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			String id = DeviceIdReporter.getDeviceId();
			assertTrue(id.startsWith("SM"));
			assertEquals(id, reportedId(server, "reader_sm"));
			assertTrue(PluginRely.appendURLParamAndBoxId("http://127.0.0.1/a?b=1").contains("smboxid=" + id));
		}
		finally
		{
			UserConsent.setNetworkAllowed(false);
			UserConsent.setPrivacyAgreed(false);
			Account.getInstance().logout();
		}
	}
}
