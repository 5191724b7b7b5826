package com.ss.union.game.sdk.core.realName.fragment;

import android.os.Bundle;

import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

/**
 * The name and ID card entry page.
 */
public class RealNameInputFragment extends RealNameFragment {

    public static RealNameInputFragment newInstance(int type, LGRealNameCallback callback) {
        RealNameInputFragment fragment = new RealNameInputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BUNDLE_TYPE, type);
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }
}
