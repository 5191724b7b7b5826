package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * The message center: a tab for notices (tab 0, module "notice") and one for reminders (tab 1,
 * module "remind"), each a MessageBaseFragment.
 */
public class MessageFragment extends BaseFragment<FragmentPresenter> {

    static final String[] MODULES = {"notice", "remind"};
    private static final int[] TITLES = {R.string.tab_sys_notifi, R.string.tab_reminder};

    private TextView[] mTabs;
    private int mCurrentTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.message_center_title_bar);
        titleBar.setTitle(getString(R.string.message_center));
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        LinearLayout tabBar = (LinearLayout) view.findViewById(R.id.message_tabs);
        mTabs = new TextView[MODULES.length];
        mCurrentTab = -1;
        for (int i = 0; i < MODULES.length; i++) {
            final int index = i;
            TextView tab = new TextView(getActivity());
            tab.setGravity(Gravity.CENTER);
            tab.setText(TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = tab;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTab(0);
    }

    public void selectTab(int index) {
        if (index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_FB7D2C : R.color.color_333));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(TITLES[index]));
        args.putString("moduleType", MODULES[index]);
        args.putInt(MessageBaseFragment.KEY_TAB_ID, index);
        MessageBaseFragment page = new MessageBaseFragment();
        page.setArguments(args);
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.message_page, page).commitNow();
    }

    public MessageBaseFragment getCurrentPage() {
        return (MessageBaseFragment) getChildFragmentManager().findFragmentById(R.id.message_page);
    }
}
