package com.torbedor.iReader.account.Login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.LoginType;

/**
 * Phone page for logging in, binding a phone (BIND_PHONE, CHANGE_PHONE_NEW) and changing the
 * password (CHANGE_PWD: the code is checked first, then the new password is set). Extras:
 * "LauncherFor" (LauncherForType), "LoginPhoneNum". Ends with RESULT_OK when done.
 */
public class LoginActivity extends Activity implements LoginManager.PcodeListener, LoginManager.LoginListener,
		LoginManager.ProgressListener
{
	private LoginManager    mLoginManager;
	private LauncherForType mFor;
	private EditText        mPhoneView;
	private EditText        mPcodeView;
	private EditText        mPwdView;
	private Button          mPcodeButton;
	private ProgressDialog  mProgressDialog;
	private boolean         mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Object launcherFor = getIntent().getSerializableExtra("LauncherFor");
		mFor = launcherFor instanceof LauncherForType ? (LauncherForType) launcherFor : LauncherForType.LOGIN;

		mLoginManager = new LoginManager(this);
		mLoginManager.setPcodeListener(this);
		mLoginManager.setLoginListener(this);
		mLoginManager.setProgressListener(this);

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(mFor == LauncherForType.CHANGE_PWD ? R.string.account_change_pwd_title
				: mFor == LauncherForType.LOGIN ? R.string.account_login_title : R.string.account_bind_phone_title);
		root.addView(title);

		mPhoneView = new EditText(this);
		mPhoneView.setHint(R.string.account_phone_hint);
		mPhoneView.setInputType(InputType.TYPE_CLASS_PHONE);
		String phone = getIntent().getStringExtra("LoginPhoneNum");
		if (phone != null)
		{
			mPhoneView.setText(phone);
		}
		root.addView(mPhoneView);

		LinearLayout pcodeRow = new LinearLayout(this);
		mPcodeView = new EditText(this);
		mPcodeView.setHint(R.string.account_pcode_hint);
		mPcodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
		pcodeRow.addView(mPcodeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mPcodeButton = new Button(this);
		mPcodeButton.setText(R.string.account_get_pcode);
		mPcodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLoginManager.setLoginFrom(mFor == LauncherForType.CHANGE_PWD ? 1 : 0);
				mLoginManager.getPcode(mPhoneView.getText().toString().trim(), 0, "1");
			}
		});
		pcodeRow.addView(mPcodeButton);
		root.addView(pcodeRow);

		if (mFor == LauncherForType.CHANGE_PWD)
		{
			mPwdView = new EditText(this);
			mPwdView.setHint(R.string.account_pwd_hint);
			mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			root.addView(mPwdView);
		}

		Button submit = new Button(this);
		submit.setText(R.string.account_submit);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginType type = mFor == LauncherForType.LOGIN ? LoginType.Phone
						: mFor == LauncherForType.CHANGE_PWD ? LoginType.ForgetPwd : LoginType.BindPhone;
				mLoginManager.login(type, mPhoneView.getText().toString().trim(), mPcodeView.getText().toString().trim(),
						"", "");
			}
		});
		root.addView(submit);
		setContentView(root);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		hideProgressDialog();
		if (!mDone && mFor == LauncherForType.LOGIN)
		{
			AccountHelper.onLoginResult(false);
		}
	}

	private void done()
	{
		mDone = true;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onGetPcode(String pcode)
	{
		mPcodeView.setText(pcode);
	}

	@Override
	public void onGetPcodeFail(int code)
	{
	}

	@Override
	public void onGetPcoding(boolean showMsg, boolean enable, String msg)
	{
		mPcodeButton.setEnabled(enable);
		mPcodeButton.setText(msg);
	}

	@Override
	public void onGetPcodingStart()
	{
		mPcodeButton.setEnabled(false);
	}

	@Override
	public void onLoginFailed(int code, String msg, String account)
	{
	}

	@Override
	public void onLoginFinish(boolean loginSuccess)
	{
		if (loginSuccess)
		{
			done();
		}
	}

	@Override
	public void onLoginSuccess(boolean isCreateAccount)
	{
		if (mFor == LauncherForType.CHANGE_PWD)
		{
			mLoginManager.changePwd(mPwdView.getText().toString(), true);
		}
		else if (mFor != LauncherForType.LOGIN)
		{
			done();
		}
	}

	@Override
	public void showProgressDialog(String msg)
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	@Override
	public void hideProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
}
