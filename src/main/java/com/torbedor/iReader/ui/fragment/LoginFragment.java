package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * Login with phone and password, with the way to the forgot-password page. Arguments: the login
 * page's extras ("LoginPhoneNum" fills the phone).
 */
public class LoginFragment extends BaseFragment<FragmentPresenter> implements LoginManager.LoginListener {

    private LoginManager mLoginManager;

    public static LoginFragment newInstance(Bundle extras) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.login_title_bar);
        titleBar.setTitle(getString(R.string.login_pwd_login_title));
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mLoginManager = new LoginManager(getActivity());
        mLoginManager.setLoginListener(this);
        final EditText phone = (EditText) view.findViewById(R.id.login_phone);
        final EditText pwd = (EditText) view.findViewById(R.id.login_pwd);
        if (getArguments() != null && getArguments().getString("LoginPhoneNum") != null) {
            phone.setText(getArguments().getString("LoginPhoneNum"));
        }
        view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginManager.login(LoginType.Password, phone.getText().toString().trim(), "", pwd.getText().toString(), "");
            }
        });
        view.findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoverFragmentManager().startFragment(new LoginForgetpwdFragment());
            }
        });
        return view;
    }

    @Override
    public void onLoginFailed(int code, String msg, String account) {
    }

    @Override
    public void onLoginSuccess(boolean isCreateAccount) {
    }

    @Override
    public void onLoginFinish(boolean loginSuccess) {
        if (loginSuccess && isAdded()) {
            finish();
        }
    }
}
