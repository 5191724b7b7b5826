/*
 * Runs the set-password screen, which serves both the forgot-password reset and the set-password
 * step of registration. The two cases are told apart by the isForgetPwd argument. onClickChangePwd
 * passes the password and the mode to LoginManager. When login finishes, two handler posts compute
 * a delay (registration only) and then send an ordered broadcast that the receivers of both
 * screens pick up. This screen's receiver, at priority 1, closes the fragment with or without
 * animation. The constructor reads getArguments() without a null check, so the fragment must be
 * created with arguments.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;

public class LoginSetpwdPresenter extends FragmentPresenter<LoginSetpwdFragment> implements
                                  LoginManager.LoginListener,
                                  LoginManager.ProgressListener,LoginBroadReceiver.FinishListener
{
	private final LoginManager	mLoginManager;
	private boolean				mIsForgetPwd;
	private LoginBroadReceiver  mReceiver;
	/**
	 * Stays 0 in forgot-password mode because only the registration path assigns it; a value of 0
	 * also marks the broadcast as needing a finish animation.
	 */
	private int                 delayMillis;

	public LoginSetpwdPresenter(final LoginSetpwdFragment view)
	{
		super(view);
		mLoginManager = new LoginManager(view.getActivity());
		mLoginManager.setLoginListener(this);
		mLoginManager.setProgressListener(this);
		// The sid from the forgot-password step is handed to the manager before any
		// change-password call is made.
		mLoginManager.setPcodeSid(getView().getArguments().getString("pcodeSid"));

		mIsForgetPwd = getView().getArguments().getBoolean("isForgetPwd");
		mReceiver  = new LoginBroadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
		intentFilter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
		intentFilter.setPriority(1);// 默认广播为0，接该接的
		ActionManager.registerBroadcastReceiver(mReceiver,intentFilter);
	}

	@Override
	public void hideProgressDialog()
	{
		if (isViewAttached())
		{
			getView().hideProgressDialog();
		}
	}

	public void onClickBack()
	{
		if (isViewAttached())
		{
			getView().getActivity().onBackPressed();
		}
	}

	public void onClickChangePwd(String pwd)
	{
		// Passes the mode flag along with the new password.
		mLoginManager.changePwd(pwd, mIsForgetPwd);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ActionManager.unregisterBroadcastReceiver(mReceiver);
	}

	@Override
	public void onFinish(boolean loginSucceed)
	{
		// onFinish closes the fragment with animation, while onFinishWithoutAnimation closes it
		// without; both do nothing once the view is detached.
		if (isViewAttached())
		{
			getView().getCoverFragmentManager().finishFragmentWithAnimation(getView());
		}
	}

	@Override
	public void onFinishWithoutAnimation(boolean loginSucceed)
	{
		if (isViewAttached())
		{
			getView().getCoverFragmentManager().finishFragment(getView());
		}
	}



	@Override
	public void showProgressDialog(String key)
	{
		if (isViewAttached())
		{
			getView().showProgressDialog(key);
		}
	}

	@Override
	public void onLoginFailed(int code, String msg1, String msg2)
	{
		
	}

	@Override
	public void onLoginSuccess(boolean isCreateAccount)
	{
		
	}

	@Override
	public void onLoginFinish(final boolean loginSuccess)
	{
	    if(!isViewAttached()){
	        return;
	    }
		// The work is queued on the view's handler, and the view is checked again inside it,
		// because it may detach before the runnable runs.
		getView().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if(!mIsForgetPwd){//是注册修改密码
					delayMillis = AccountHelper.getLoginFinishDelay(loginSuccess);
				}
				if(!isViewAttached()){
				    return;
				}
				LoginSetpwdPresenter.this.getView().getHandler().postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        if(!isViewAttached()){
                            return;
                        }
                        Intent intent = new Intent();
                        // For example, in forgot-password mode the delay stays 0, so
                        // CHANGE_PWD_SUCCESSS is sent with needFinishAnimation true; a
                        // registration with a non-zero delay sends LOGIN_FINISH with it false.
                        intent.setAction(mIsForgetPwd?"MSG_NOTIFIY_CHANGE_PWD_SUCCESSS":"MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess",loginSuccess);
                        intent.putExtra("needFinishAnimation",delayMillis==0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delayMillis);
			}
		});
		// Runs at once, before either posted runnable; it notifies only for a successful login in
		// registration mode, and the forgot-password path never calls it.
		if(loginSuccess && !mIsForgetPwd){//注册登录成功
			LoginManager.notifyLoginSuccess(1);
		}
	}
}
