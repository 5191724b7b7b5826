package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginForgetpwdPresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * Forgot password: the phone gets a code, the code is checked, then LoginSetpwdFragment sets the
 * new password. Ends with result 1 and the phone ("phone").
 */
public class LoginForgetpwdFragment extends BaseFragment<LoginForgetpwdPresenter> {

    private EditText mPhoneView;
    private EditText mPcodeView;
    private Button mPcodeButton;
    private TextView mPcodeTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new LoginForgetpwdPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_forgetpwd_fragment, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.login_title_bar);
        titleBar.setTitle(getString(R.string.login_forget_title));
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickBack();
            }
        });
        mPhoneView = (EditText) view.findViewById(R.id.login_phone);
        mPcodeView = (EditText) view.findViewById(R.id.login_pcode);
        mPcodeTip = (TextView) view.findViewById(R.id.login_pcode_tip);
        mPcodeButton = (Button) view.findViewById(R.id.login_get_pcode);
        mPcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickGetPcode(getPhone(), 0, "");
            }
        });
        view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickSubimt(LoginType.ForgetPwd, getPhone(), mPcodeView.getText().toString().trim());
            }
        });
        return view;
    }

    private String getPhone() {
        return mPhoneView.getText().toString().trim();
    }

    public void autoFillPcode(String pcode) {
        mPcodeView.setText(pcode);
    }

    public void showGetPcodeFaileView() {
        mPcodeTip.setText(R.string.login_pcode_fail);
        mPcodeTip.setVisibility(View.VISIBLE);
        mPcodeButton.setEnabled(true);
    }

    public void showGetPcodeMsg(boolean showMsg, boolean enable, String msg) {
        mPcodeTip.setVisibility(View.GONE);
        mPcodeButton.setEnabled(enable);
        mPcodeButton.setText(msg);
    }
}
