package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.model.PreferenceFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import kotlin.jvm.functions.Function1;

/**
 * The settings page: profile, night mode, personalised recommendations (kept on the server),
 * font, cache, update check, privacy and agreement pages, about, logout.
 */
public class FragmentSetting extends BaseFragment<SettingPresenter> implements View.OnClickListener {

    private CompoundButton mNight;
    private CompoundButton mRecommend;
    private CompoundButton.OnCheckedChangeListener mRecommendListener;
    private View mLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new SettingPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.setting_title_bar);
        titleBar.setTitle(getString(R.string.mine_setting));
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        int[] rows = {R.id.setting_user_info, R.id.setting_font, R.id.setting_clear_cache, R.id.setting_update,
                R.id.setting_privacy, R.id.setting_agreement, R.id.setting_about, R.id.setting_logout};
        for (int id : rows) {
            view.findViewById(id).setOnClickListener(this);
        }
        mLogout = view.findViewById(R.id.setting_logout);
        mLogout.setVisibility(Account.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        mNight = (CompoundButton) view.findViewById(R.id.setting_night);
        mNight.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        mNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPresenter.checkNightMode(checked);
            }
        });
        mRecommend = (CompoundButton) view.findViewById(R.id.setting_recommend);
        mRecommend.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend);
        mRecommendListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (new PreferenceFetcher().updateRecommend(checked)) {
                    new ConfigChanger().enableRecommend(checked);
                } else {
                    setRecommendChecked(!checked);
                }
            }
        };
        mRecommend.setOnCheckedChangeListener(mRecommendListener);
        // The server's value wins over the one kept on this device.
        new PreferenceFetcher().requestRecommendState(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean open) {
                new ConfigChanger().enableRecommend(open);
                if (isAdded()) {
                    setRecommendChecked(open);
                }
                return null;
            }
        });
        return view;
    }

    private void setRecommendChecked(boolean checked) {
        mRecommend.setOnCheckedChangeListener(null);
        mRecommend.setChecked(checked);
        mRecommend.setOnCheckedChangeListener(mRecommendListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_user_info) {
            mPresenter.jumpToUserInfo();
        } else if (id == R.id.setting_font) {
            mPresenter.startFont();
        } else if (id == R.id.setting_clear_cache) {
            mPresenter.clearCache();
        } else if (id == R.id.setting_update) {
            mPresenter.checkUpdate();
        } else if (id == R.id.setting_privacy) {
            mPresenter.onClickPrivacyPolicy();
        } else if (id == R.id.setting_agreement) {
            mPresenter.onClickUseAgreement();
        } else if (id == R.id.setting_about) {
            mPresenter.onSettingAbout();
        } else if (id == R.id.setting_logout) {
            mPresenter.logout();
        }
    }

    public void onRefreshLogOut() {
        mLogout.setVisibility(View.GONE);
    }
}
