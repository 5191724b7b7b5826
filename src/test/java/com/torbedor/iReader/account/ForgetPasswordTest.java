package com.torbedor.iReader.account;

import static com.torbedor.iReader.mine.MineTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest
{
	private BackendServer server;
	private ActivityBookShelf activity;
	private BaseFragment page;

	@Before
	public void openByRoute() throws Exception
	{
		server = TestBackend.start();
		Account.getInstance().logout();
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/LoginForgetpwdFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		page = activity.getCoverFragmentManager().getTopFragment();
		assertTrue(page instanceof LoginForgetpwdFragment);
	}

	private void type(int id, String text)
	{
		((EditText) activity.getCoverFragmentManager().getTopFragment().getView().findViewById(id)).setText(text);
	}

	private void click(int id)
	{
		activity.getCoverFragmentManager().getTopFragment().getView().findViewById(id).performClick();
	}

	private String askCode(final String phone) throws Exception
	{
		type(R.id.login_phone, phone);
		click(R.id.login_get_pcode);
		// the page has the code's sid once its countdown runs
		final android.widget.TextView button = (android.widget.TextView) page.getView().findViewById(R.id.login_get_pcode);
		await(() -> !button.isEnabled() && button.getText().toString().contains("秒"));
		return AccountEndpointsState.code(server, phone).get("pcode").getAsString();
	}

	@Test
	public void codeResetsPasswordAndNewPasswordSignsIn() throws Exception
	{
		String code = askCode("13800000002");
		type(R.id.login_pcode, code);
		click(R.id.login_submit);
		await(() -> activity.getCoverFragmentManager().getTopFragment() instanceof LoginSetpwdFragment);
		type(R.id.login_pwd, "newpass");
		click(R.id.login_submit);
		// the ordered broadcast closes both pages
		await(() -> activity.getCoverFragmentManager().getTopFragment() == null);
		assertEquals("newpass", AccountEndpointsState.user(server, "13800000002").get("pwd").getAsString());
		assertEquals(false, Account.getInstance().isLoggedIn());

		DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/LoginFragment", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof LoginFragment);
		type(R.id.login_phone, "13800000002");
		type(R.id.login_pwd, "newpass");
		click(R.id.login_submit);
		await(() -> Account.getInstance().isLoggedIn());
		assertEquals("reader2", Account.getInstance().getUserName());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception
	{
		String code = askCode("13800000001");
		type(R.id.login_pcode, code.equals("000000") ? "111111" : "000000");
		click(R.id.login_submit);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof LoginForgetpwdFragment);
		assertEquals("read123", AccountEndpointsState.user(server, "13800000001").get("pwd").getAsString());
	}

	@Test
	public void unregisteredPhoneAsksBeforeSendingCode() throws Exception
	{
		type(R.id.login_phone, "13900000009");
		click(R.id.login_get_pcode);
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(null, AccountEndpointsState.code(server, "13900000009"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> AccountEndpointsState.code(server, "13900000009") != null);
	}

	/** Reads the account stand-in's records. */
	static class AccountEndpointsState
	{
		static JsonObject code(BackendServer server, String phone)
		{
			return find(server, "pcodes", phone);
		}

		static JsonObject user(BackendServer server, String phone)
		{
			return find(server, "users", phone);
		}

		private static JsonObject find(BackendServer server, String name, String phone)
		{
			JsonObject found = null;
			for (com.google.gson.JsonElement e : server.collection(name))
			{
				if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) found = e.getAsJsonObject();
			}
			return found;
		}
	}
}
