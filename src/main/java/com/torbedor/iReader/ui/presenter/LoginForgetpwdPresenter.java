/*
 * Runs the forgot-password screen. The user requests a verification code and then submits it
 * through LoginManager, with this presenter listening for code, login and progress events. When a
 * code request fails with 30023, the phone number is recorded, and a later submit for that account
 * switches to LoginType.Phone. A successful login opens LoginSetpwdFragment with the code sid. The
 * LoginBroadReceiver registered at priority 2 gets the finish broadcasts, sets result 1 with the
 * phone number and closes the screen; onDestroy unregisters it.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

public class LoginForgetpwdPresenter extends FragmentPresenter<LoginForgetpwdFragment> implements LoginManager.PcodeListener, LoginManager.LoginListener, LoginManager.ProgressListener, LoginBroadReceiver.FinishListener
{
    private final LoginManager mLoginManager;
    private LoginBroadReceiver mReceiver;
    /**
     * Created lazily on the first 30023 failure; holds each phone at most once, and onClickSubimt
     * checks it to pick the login type.
     */
    private ArrayList<String>  mUnRegisterPhone;
    /**
     * The failure callback gets only a code, so the last requested number is kept here for
     * onGetPcodeFail to record.
     */
    private String             mPhoneNum;

    public LoginForgetpwdPresenter(LoginForgetpwdFragment view)
    {
        super(view);
        mLoginManager = new LoginManager(view.getActivity());
        mLoginManager.setPcodeListener(this);
        mLoginManager.setLoginListener(this);
        mLoginManager.setProgressListener(this);
        mReceiver = new LoginBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        intentFilter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        intentFilter.setPriority(2);// 默认广播为0，接完再设密码广播为1，然后再接登录广播(登录广播在设密码页面)
        ActionManager.registerBroadcastReceiver(mReceiver, intentFilter);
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
        getView().getActivity().onBackPressed();
    }

    /**
     * Marks the login source as 1 before each code request and remembers the number for the
     * failure handler.
     */
    public void onClickGetPcode(String phoneNum, int dialogID, String msg)
    {
        mLoginManager.setLoginFrom(1);
        mLoginManager.getPcode(phoneNum, dialogID, msg);
        mPhoneNum = phoneNum;
    }

    /**
     * An account found in mUnRegisterPhone is logged in with LoginType.Phone whatever type the
     * caller passed; the last two login arguments are empty strings.
     */
    public void onClickSubimt(LoginType loginType, String account, String pcode)
    {
        mLoginManager.setLoginFrom(1);
        if (mUnRegisterPhone != null && mUnRegisterPhone.contains(account))
        {// 当前账号为未注册手机号，用手机登陆
            loginType = LoginType.Phone;
        }
        mLoginManager.login(loginType, account, pcode, "", "");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    @Override
    public void onFinish(boolean loginSuccess)
    {
        // The animated finish and onFinishWithoutAnimation both return result code 1 with the
        // manager's phone number; only the closing call differs.
        if (isViewAttached())
        {
            Intent intent = new Intent();
            intent.putExtra("phone", mLoginManager.getPhoneNum());
            getView().setResult(1, intent);
            getView().finish();
        }
    }

    @Override
    public void onFinishWithoutAnimation(boolean loginSuccess)
    {
        if (isViewAttached())
        {
            Intent intent = new Intent();
            intent.putExtra("phone", mLoginManager.getPhoneNum());
            getView().setResult(1, intent);
            getView().finishWithoutAnimation();
        }
    }

    @Override
    public void onGetPcode(String sid)
    {
        if (isViewAttached())
        {
            getView().autoFillPcode(sid);
        }
    }

    @Override
    public void onGetPcodeFail(int code)
    {
        if (!isViewAttached())
        {
            return;
        }
        // For 30023 the phone is recorded, then a dialog is posted to the host activity; a click
        // with event type 11 requests a new code for the same number with dialog id 0 and message
        // "1".
        if (code == 30023)
        {
            if (mUnRegisterPhone == null)
            {
                mUnRegisterPhone = new ArrayList<>();
            }
            if (!mUnRegisterPhone.contains(mPhoneNum))
            {
                mUnRegisterPhone.add(mPhoneNum);
            }
            // If the host is not an ActivityBase, the phone is still recorded, but no dialog is
            // shown.
            if (getView().getActivity() instanceof ActivityBase)
            {
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener()
                {

                    @Override
                    public void onEvent(int eventType, Object initIndex)
                    {
                        boolean isBtn1Click = eventType == 11;
                        if (isBtn1Click)
                        {
                            mLoginManager.getPcode(mPhoneNum, 0, "1");
                        }
                    }
                }, null);
                Message msg = new Message();
                String message[] = { APP.getString(R.string.phone_number_not_register), APP.getString(R.string.phone_number_not_register_tip) };
                msg.what = 3103;
                msg.arg1 = R.array.alert_btn_d;
                msg.arg2 = 0;
                msg.obj = message;
                ((ActivityBase) getView().getActivity()).getHandler().sendMessage(msg);
            }
        }
        else
        {
            // Already inside the attached check above, so this repeated test always passes here.
            if (isViewAttached())
            {
                getView().showGetPcodeFaileView();
            }
        }
    }

    @Override
    public void onGetPcoding(boolean showMsg, boolean enable, String msg)
    {
        if (isViewAttached())
        {
            getView().showGetPcodeMsg(showMsg, enable, msg);
        }
    }

    @Override
    public void onGetPcodingStart()
    {

    }

    @Override
    public void onLoginFailed(int code, String msg1, String msg2)
    {
        // Only code 30055 is acted on, by opening LoginFragment with the host activity's intent
        // extras; every other failure code is ignored.
        if (code == 30055 && isViewAttached() && getView().getActivity() != null)
        {
            LoginFragment fragment = LoginFragment.newInstance(getView().getActivity().getIntent().getExtras());
            getView().getCoverFragmentManager().startFragment(fragment);

        }
    }

    @Override
    public void onLoginFinish(boolean isCreateAccount)
    {
        if (isViewAttached())
        {
            // Closes this fragment through the cover fragment manager rather than finishing the
            // activity.
            getView().getCoverFragmentManager().finishFragment(getView());
        }
    }

    @Override
    public void onLoginSuccess(boolean loginSuccess)
    {
        // 忘记密码重置密码成功
        if (loginSuccess)
        {
            if (isViewAttached())
            {
                // Passes the code sid the manager got when the code was verified, so the
                // set-password screen can continue with it.
                getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(mLoginManager.getPcodeSid(), true));
            }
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
}
