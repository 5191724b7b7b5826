package com.torbedor.iReader.account.Login.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone login against the app server: asks for a code (pcode) by SMS, signs in with it, checks a
 * code for a password reset, sets a password and binds a phone. Listeners hear on the main thread.
 */
public class LoginManager
{
	/** seconds before another code can be asked for */
	private static final int PCODE_INTERVAL = 60;

	public interface PcodeListener
	{
		void onGetPcode(String pcode);

		void onGetPcodeFail(int code);

		void onGetPcoding(boolean showMsg, boolean enable, String msg);

		void onGetPcodingStart();
	}

	public interface LoginListener
	{
		void onLoginFailed(int code, String msg, String account);

		void onLoginFinish(boolean loginSuccess);

		void onLoginSuccess(boolean isCreateAccount);
	}

	public interface ProgressListener
	{
		void showProgressDialog(String msg);

		void hideProgressDialog();
	}

	private final Activity   mActivity;
	private final Handler    mHandler = new Handler(Looper.getMainLooper());
	private PcodeListener    mPcodeListener;
	private LoginListener    mLoginListener;
	private ProgressListener mProgressListener;
	private int              mLoginFrom;
	private String           mPhoneNum = "";
	private String           mPcodeSid = "";
	private int              mCountdown;

	public LoginManager(Activity activity)
	{
		mActivity = activity;
	}

	public void setPcodeListener(PcodeListener listener)
	{
		mPcodeListener = listener;
	}

	public void setLoginListener(LoginListener listener)
	{
		mLoginListener = listener;
	}

	public void setProgressListener(ProgressListener listener)
	{
		mProgressListener = listener;
	}

	public void setLoginFrom(int from)
	{
		mLoginFrom = from;
	}

	public String getPhoneNum()
	{
		return mPhoneNum;
	}

	public String getPcodeSid()
	{
		return mPcodeSid;
	}

	public void setPcodeSid(String sid)
	{
		mPcodeSid = sid == null ? "" : sid;
	}

	/**
	 * Asks the server to send a code to phone. confirm "1" means the user agreed to go on with a
	 * phone the server does not know (it answers 30023 otherwise when resetting a password).
	 */
	public void getPcode(String phone, int dialogId, String confirm)
	{
		if (mCountdown > 0)
		{
			return;
		}
		mPhoneNum = phone;
		if (mPcodeListener != null)
		{
			mPcodeListener.onGetPcodingStart();
		}
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("from", String.valueOf(mLoginFrom));
		params.put("dialog", String.valueOf(dialogId));
		params.put("confirm", confirm == null ? "" : confirm);
		AccountRequest.post(AccountRequest.PATH_PCODE, params, new AccountRequest.Listener()
		{
			@Override
			public void onSuccess(JSONObject body)
			{
				mPcodeSid = body.optString("sid");
				startCountdown();
				String pcode = body.optString("pcode");
				if (!TextUtils.isEmpty(pcode) && mPcodeListener != null)
				{
					mPcodeListener.onGetPcode(pcode);
				}
			}

			@Override
			public void onFail(int code, String msg)
			{
				showFailMsg(msg);
				if (mPcodeListener != null)
				{
					mPcodeListener.onGetPcodeFail(code);
				}
			}
		});
	}

	private void startCountdown()
	{
		mCountdown = PCODE_INTERVAL;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mPcodeListener == null)
				{
					mCountdown = 0;
					return;
				}
				if (mCountdown > 0)
				{
					mPcodeListener.onGetPcoding(true, false, String.format(APP.getString(R.string.account_pcode_wait), mCountdown));
					mCountdown--;
					mHandler.postDelayed(this, 1000);
				}
				else
				{
					mPcodeListener.onGetPcoding(false, true, APP.getString(R.string.account_pcode_again));
				}
			}
		});
	}

	/**
	 * Sends the login of type. A reply carrying userName signs that user in; a reply without one
	 * (a code check for ForgetPwd, a phone binding) keeps the user and only reports success.
	 */
	public void login(final LoginType type, final String account, String pcode, String pwd, String extra)
	{
		mPhoneNum = account;
		showProgress(APP.getString(R.string.account_logining));
		Map<String, String> params = new HashMap<>();
		params.put("type", type.name());
		params.put("phone", account);
		params.put("pcode", pcode == null ? "" : pcode);
		params.put("pwd", pwd == null ? "" : pwd);
		params.put("extra", extra == null ? "" : extra);
		params.put("sid", mPcodeSid);
		params.put("from", String.valueOf(mLoginFrom));
		if (type == LoginType.BindPhone)
		{
			AccountUtil.addSignParams(params);
		}
		AccountRequest.post(AccountRequest.PATH_LOGIN, params, new AccountRequest.Listener()
		{
			@Override
			public void onSuccess(JSONObject body)
			{
				hideProgress();
				if (body.has("sid"))
				{
					mPcodeSid = body.optString("sid");
				}
				boolean signIn = body.has("userName");
				Account.getInstance().updateAccountInfo(body.toString(), signIn);
				if (mLoginListener != null)
				{
					mLoginListener.onLoginSuccess(signIn ? body.optBoolean("isNew") : true);
				}
				if (signIn)
				{
					notifyLoginSuccess(mLoginFrom);
					if (mLoginListener != null)
					{
						mLoginListener.onLoginFinish(true);
					}
				}
			}

			@Override
			public void onFail(int code, String msg)
			{
				hideProgress();
				showFailMsg(msg);
				if (mLoginListener != null)
				{
					mLoginListener.onLoginFailed(code, msg, account);
				}
			}
		});
	}

	/**
	 * Sets the password for the phone whose code was checked (mPcodeSid). For a new account
	 * (isForgetPwd false) the reply signs the user in.
	 */
	public void changePwd(String pwd, final boolean isForgetPwd)
	{
		showProgress(APP.getString(R.string.account_submitting));
		Map<String, String> params = new HashMap<>();
		params.put("sid", mPcodeSid);
		params.put("pwd", pwd);
		params.put("forget", isForgetPwd ? "1" : "0");
		AccountRequest.post(AccountRequest.PATH_PWD, params, new AccountRequest.Listener()
		{
			@Override
			public void onSuccess(JSONObject body)
			{
				hideProgress();
				if (!isForgetPwd && body.has("userName"))
				{
					Account.getInstance().updateAccountInfo(body.toString(), true);
				}
				if (mLoginListener != null)
				{
					mLoginListener.onLoginFinish(true);
				}
			}

			@Override
			public void onFail(int code, String msg)
			{
				hideProgress();
				showFailMsg(msg);
				if (mLoginListener != null)
				{
					mLoginListener.onLoginFailed(code, msg, mPhoneNum);
				}
			}
		});
	}

	/**
	 * Runs what waited for the login (AccountHelper).
	 */
	public static void notifyLoginSuccess(int from)
	{
		AccountHelper.onLoginResult(true);
	}

	private void showFailMsg(String msg)
	{
		APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.account_net_error) : msg);
	}

	private void showProgress(String msg)
	{
		if (mProgressListener != null)
		{
			mProgressListener.showProgressDialog(msg);
		}
	}

	private void hideProgress()
	{
		if (mProgressListener != null)
		{
			mProgressListener.hideProgressDialog();
		}
	}
}
