package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginSetpwdPresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * Sets the password of the phone whose code was checked (argument "pcodeSid"); "isForgetPwd"
 * tells a reset from a new account.
 */
public class LoginSetpwdFragment extends BaseFragment<LoginSetpwdPresenter> {

    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean isForgetPwd) {
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        Bundle args = new Bundle();
        args.putString("pcodeSid", pcodeSid);
        args.putBoolean("isForgetPwd", isForgetPwd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new LoginSetpwdPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_setpwd_fragment, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.login_title_bar);
        titleBar.setTitle(getString(R.string.login_setpwd_title));
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickBack();
            }
        });
        final EditText pwd = (EditText) view.findViewById(R.id.login_pwd);
        view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickChangePwd(pwd.getText().toString());
            }
        });
        return view;
    }
}
