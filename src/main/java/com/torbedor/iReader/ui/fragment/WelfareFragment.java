package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;

/**
 * The welfare tab of the launcher: the welfare web page without a title bar.
 */
public class WelfareFragment extends WebFragment {

    public WelfareFragment() {
        Bundle args = new Bundle();
        args.putString(KEY_URL, URL.appendURLParamNoSign(URL.URL_WELFARE_DEFAULT));
        args.putBoolean(KEY_SHOW_TITLE, false);
        args.putBoolean(KEY_HIDE_RIGHT_ICON, true);
        setArguments(args);
    }
}
