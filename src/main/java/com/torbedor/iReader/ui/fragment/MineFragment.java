package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;

import fendevia.minemodel.MineData;

/**
 * The mine tab of the launcher: the account head with today's reading time, and the rows that
 * open the user's pages. MinePresenter binds it.
 */
public class MineFragment extends BaseFragment<MinePresenter> implements View.OnClickListener {

    private ScrollView mScrollView;
    private View       mRoot;
    private ImageView  mAvatar;
    private TextView   mName;
    private TextView   mTodayTime;
    private TextView   mTotalTime;
    private TextView   mVip;
    private TextView   mRecharge;
    private TextView   mVoucher;
    private View       mRedPoint;
    private CheckBox   mNight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter's onCreate reads the activity, so it is made before the base forwards it.
        setPresenter(new MinePresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mScrollView = (ScrollView) view;
        mRoot = view.findViewById(R.id.mine_root);
        mAvatar = (ImageView) view.findViewById(R.id.mine_avatar);
        mName = (TextView) view.findViewById(R.id.mine_name);
        mTodayTime = (TextView) view.findViewById(R.id.mine_today_time);
        mTotalTime = (TextView) view.findViewById(R.id.mine_total_time);
        mVip = (TextView) view.findViewById(R.id.mine_vip);
        mRecharge = (TextView) view.findViewById(R.id.mine_recharge);
        mVoucher = (TextView) view.findViewById(R.id.mine_voucher);
        mRedPoint = view.findViewById(R.id.mine_message_red);
        mNight = (CheckBox) view.findViewById(R.id.mine_night);
        int[] clickable = {R.id.mine_head, R.id.mine_cloud, R.id.mine_message, R.id.mine_vip, R.id.mine_recharge,
                R.id.mine_voucher, R.id.mine_account, R.id.mine_prefer, R.id.mine_setting, R.id.mine_help, R.id.mine_night};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_head) {
            if (Account.getInstance().isLoggedIn()) {
                mPresenter.jumpToCenter();
            } else {
                mPresenter.login();
            }
        } else if (id == R.id.mine_cloud) {
            mPresenter.jumpToAllBooks();
        } else if (id == R.id.mine_message) {
            mPresenter.jumpToMessageCenter();
        } else if (id == R.id.mine_vip) {
            mPresenter.jumpToVIP();
        } else if (id == R.id.mine_recharge) {
            mPresenter.jumpToRecharge();
        } else if (id == R.id.mine_voucher) {
            mPresenter.jumpToVouchers();
        } else if (id == R.id.mine_account) {
            mPresenter.jumpToAccount();
        } else if (id == R.id.mine_prefer) {
            mPresenter.jumpToPrefer();
        } else if (id == R.id.mine_setting) {
            mPresenter.jumpToSetting();
        } else if (id == R.id.mine_help) {
            mPresenter.jumpToHelp();
        } else if (id == R.id.mine_night) {
            mPresenter.checkNightMode();
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The night mode was switched: the page takes the new colours.
        if (msg.what == ConfigChanger.MSG_NIGHT_MODE_CHANGED && msg.obj instanceof Boolean) {
            bindNightMode((Boolean) msg.obj, false);
            return true;
        }
        return super.handleMessage(msg);
    }

    public void refreshAvatar() {
        Util.setCover(mAvatar, Account.getInstance().getUserAvatar());
    }

    public void bindNightMode(boolean night, boolean anim) {
        if (mRoot == null) {
            return;
        }
        mNight.setChecked(night);
        mRoot.setBackgroundColor(getResources().getColor(night ? R.color.mine_night_bg : R.color.white));
        mName.setTextColor(getResources().getColor(night ? R.color.mine_night_text : R.color.color_333));
    }

    public void bindUnLoginView() {
        mName.setText(R.string.mine_login_tip);
        Util.hideView(mTodayTime, mTotalTime);
        mAvatar.setImageDrawable(null);
    }

    public void bindLoadingView() {
        mName.setText(R.string.mine_loading);
    }

    public void bindLoginView() {
        mName.setText(Account.getInstance().getUserName());
        Util.showViews(mTodayTime);
        refreshAvatar();
    }

    public void bindTimeTody(long minutes) {
        mTodayTime.setText(getString(R.string.mine_today_read, minutes));
    }

    public void bindRedView(boolean show) {
        mRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void bindView(MineData data) {
        mTotalTime.setText(getString(R.string.mine_total_read, data.readTime.totalTime));
        Util.showViews(mTotalTime);
        bindEntry(mVip, R.string.mine_vip, data.vip);
        bindEntry(mRecharge, R.string.mine_recharge, data.recharge);
        bindEntry(mVoucher, R.string.mine_voucher, data.voucher);
    }

    private void bindEntry(TextView view, int title, MineData.Entry entry) {
        String desc = entry.getDesc();
        view.setText(desc.isEmpty() ? getString(title) : getString(title) + "  " + desc);
    }

    public void scrollToTop() {
        mScrollView.smoothScrollTo(0, 0);
    }
}
