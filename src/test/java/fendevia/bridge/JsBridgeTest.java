package fendevia.bridge;

import static com.torbedor.iReader.mine.MineTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A page in ActivityWeb calls the app through its JS object, as the page's script does. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest
{
	private ActivityController<ActivityWeb> controller;
	private ActivityWeb activity;
	private AbsDownloadWebView webView;

	@Before
	public void openPage() throws Exception
	{
		TestBackend.start();
		Account.getInstance().logout();
		Intent intent = new Intent().putExtra("url", URL.URL_USER_INFO);
		activity = (controller = Robolectric.buildActivity(ActivityWeb.class, intent).setup()).get();
		webView = (AbsDownloadWebView) activity.getWebFragment().getWebView();
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
		Account.getInstance().logout();
	}

	private String page(String json) throws Exception
	{
		Object bridge = shadowOf(webView).getJavascriptInterface(AbsDownloadWebView.JS_INTERFACE_NAME);
		Method request = bridge.getClass().getMethod("request", String.class);
		request.setAccessible(true);
		String answer = (String) request.invoke(bridge, json);
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void pageOpensLoginAndAccountScreens() throws Exception
	{
		page("{\"Action\":\"login\",\"Data\":{\"Type\":\"ireader\",\"BySwitchUser\":true}}");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(28672, login.requestCode);
		assertEquals(LauncherByType.JSSwitchUser, login.intent.getSerializableExtra("LauncherBy"));

		// the profile page's links: app('bindPhone') sends {"Action":"bindPhone","Data":{}}
		String profile;
		try (InputStream in = new java.net.URL(URL.URL_USER_INFO).openStream())
		{
			profile = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		List<String> actions = new ArrayList<String>();
		for (Matcher m = Pattern.compile("javascript:app\\('(\\w+)'\\)").matcher(profile); m.find();)
		{
			actions.add(m.group(1));
		}
		assertEquals(Arrays.asList("bindPhone", "changePhone", "changePwd"), actions);
		page("{\"Action\":\"bindPhone\",\"Data\":{}}");
		assertEquals(LauncherForType.BIND_PHONE, shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("LauncherFor"));
		page("{\"Action\":\"changePhone\",\"Data\":{}}");
		assertEquals(LauncherForType.CHANGE_PHONE_NEW, shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("LauncherFor"));

		// changing the password asks the server for the bound phone first
		page("{\"Action\":\"changePwd\",\"Data\":{}}");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		page("{\"Action\":\"updateAccount\",\"Data\":{\"userName\":\"reader1\",\"token\":\"t-reader1\",\"phone\":\"13800000001\"}}");
		assertEquals("reader1", Account.getInstance().getUserName());
		page("{\"Action\":\"changePwd\",\"Data\":{}}");
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent pwd = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LauncherForType.CHANGE_PWD, pwd.getSerializableExtra("LauncherFor"));
		assertEquals("13800000001", pwd.getStringExtra("LoginPhoneNum"));

		// a page of another site opens nothing
		webView.loadUrl("https://elsewhere.example/page");
		page("{\"Action\":\"login\",\"Data\":{\"Type\":\"ireader\"}}");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void thirdPartyAuthorizationAnswersCancelledToThePage() throws Exception
	{
		BEvent.clearRecords();
		page("{\"Action\":\"authorize\",\"Data\":{\"Type\":\"alipay\",\"AuthorInfo\":\"app_id=1\",\"Callback\":\"onAuth\",\"eventPosition\":\"welfare\"}}");
		await(() -> "javascript:onAuth()".equals(shadowOf(webView).getLastLoadedUrl()));
		Object[] event = BEvent.getRecords().get(0);
		assertEquals("auth_result", event[1]);
		assertEquals("0", ((java.util.Map<?, ?>) event[2]).get("result"));

		// a QQ sign-in is cancelled too: the page stays, nothing opens
		page("{\"Action\":\"login\",\"Data\":{\"Type\":\"qq\"}}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void listeningAppOpensInstalledAppElseItsDownloadPage() throws Exception
	{
		String call = "{\"Action\":\"listeningApp\",\"Data\":{\"minVersion\":5,\"packageName\":\"com.example.listen\","
				+ "\"downloadUrl\":\"" + URL.URL_BASE_PHP + "/listen.apk\",\"data\":\"book=1\"}}";
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.listen";
		old.versionCode = 4;
		shadowOf(activity.getPackageManager()).installPackage(old);
		page(call);
		assertEquals(URL.URL_BASE_PHP + "/listen.apk", shadowOf(webView).getLastLoadedUrl());

		PackageInfo current = new PackageInfo();
		current.packageName = "com.example.listen";
		current.versionCode = 5;
		shadowOf(activity.getPackageManager()).installPackage(current);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.listen");
		android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "com.example.listen";
		app.activityInfo.name = "com.example.listen.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, app);
		page(call);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("book=1", started.getStringExtra("data"));
	}

	@Test
	public void orderNeedsAllFourFields() throws Exception
	{
		String order = "\"TailNo\":\"1\",\"Command\":\"pay\",\"RedirectUrl\":\"r\"";
		assertEquals("false", page("{\"Action\":\"isValidOrder\",\"Data\":{" + order + "}}"));
		assertEquals("true", page("{\"Action\":\"isValidOrder\",\"Data\":{" + order + ",\"CheckUrl\":\"c\"}}"));
	}
}
