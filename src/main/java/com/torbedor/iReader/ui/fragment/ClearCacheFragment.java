/*
 * Shows a help screen about low storage space or a sluggish app, with a title bar and two actions.
 * One action asks the presenter to clear the cache; the other asks it to open settings. onCreate
 * creates the presenter, and onCreateView inflates the layout and looks up its views.
 * onViewCreated then attaches the shared click listener, so both the presenter and the views exist
 * before any click can reach them.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {

    /**
     * The inflated root is kept for the life of the fragment instance, so a recreated view reuses
     * the same layout and child views instead of inflating again.
     */
    private View     mRootView;
    protected TitleBar mTitleBar;
    private View     mVClear;
    private View     mVGoClear;
    private TextView mClearAppCacheText;

    public ClearCacheFragment() {
    }

    /**
     * This runs on every onCreateView, so the title bar's listeners and title are re-applied even
     * when the cached root is reused. The navigation icon closes the fragment, while a tap on the
     * title is only reported to analytics.
     */
    private void addTitleBarView() {
        mTitleBar.setImmersive(getIsImmersive());
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(new View.OnClickListener() { //给左侧的图标的点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTitleBar.setOnClickListener(new View.OnClickListener() {// 给标题设置点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTitleBar.setTitle(getFragmentTitle());
        mTitleBar.setBackgroundColor(0xFFEFEFEF);
    }

    private void initListener() {
        mVClear.setOnClickListener(clickListener);
        mVGoClear.setOnClickListener(clickListener);
    }

    /**
     * The analytics screen name and the visible title are the same text.
     */
    @Override
    protected String getFragmentScreenName() {
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    protected String getFragmentTitle() {
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is stored in mPresenter directly and also passed to setPresenter, so
        // clickListener can reach it through mPresenter.
        ClearCachePresenter presenter = new ClearCachePresenter(this);
        mPresenter = presenter;
        setPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens only while no root exists. Otherwise the root and child views found
        // the first time are returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.clear_cache_fragment, container, false);
            mTitleBar = (TitleBar) mRootView.findViewById(R.id.title_bar);
            mVClear = mRootView.findViewById(R.id.clear);
            mVGoClear = mRootView.findViewById(R.id.go_clear);
            mClearAppCacheText = (TextView) mRootView.findViewById(R.id.clear_app_cache_text);
        }
        addTitleBarView();
        // The string resource is a format template whose placeholder is filled with the app name
        // from another resource class, and the result replaces the hint text.
        String clearAppCacheUpText = getString(R.string.clear_app_cache_text);
        String appName = getString(com.qq.e.R.string.app_name);
        String clearAppCacheText = String.format(clearAppCacheUpText, appName);
        mClearAppCacheText.setText(clearAppCacheText);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here instead of in onCreateView because the views are certain to
        // exist by now. Re-attaching the same listener when the view is recreated is harmless.
        initListener();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The fragment manager requires the super call, with or without saved state.
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Clicks are matched by view identity against the two cached views. This field is set when the
     * fragment is constructed, so it is already non-null when initListener uses it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (mVClear == view) {

                mPresenter.clearCache();
            } else if (mVGoClear == view) {
                mPresenter.gotoSetting();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
}
