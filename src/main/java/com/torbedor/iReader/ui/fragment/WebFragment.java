package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fendevia.webview.JsBridgeInjector;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * A web page of the app. Arguments: "url", "isShowTitle" (default true), "hideRightIcon" (the
 * refresh button). Links to the app's own screens (page://, plugin://) open through the router.
 */
public class WebFragment extends BaseFragment<FragmentPresenter> {

    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "isShowTitle";
    public static final String KEY_HIDE_RIGHT_ICON = "hideRightIcon";

    protected WebView mWebView;
    private TitleBar mTitleBar;

    public static WebFragment newInstance(String url, boolean showTitle, boolean hideRightIcon) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_SHOW_TITLE, showTitle);
        args.putBoolean(KEY_HIDE_RIGHT_ICON, hideRightIcon);
        fragment.setArguments(args);
        return fragment;
    }

    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString(KEY_URL);
    }

    public WebView getWebView() {
        return mWebView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_fragment, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mTitleBar = (TitleBar) view.findViewById(R.id.web_title_bar);
        mTitleBar.setVisibility(args.getBoolean(KEY_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        if (!args.getBoolean(KEY_HIDE_RIGHT_ICON, false)) {
            mTitleBar.inflateMenu(R.menu.menu_web);
            mTitleBar.setOnMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mWebView.reload();
                    return true;
                }
            });
        }
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith(DynamicPluginLauncher.PAGE_MAIN) || url.startsWith(DynamicPluginLauncher.PLUGIN)) {
                    return DynamicPluginLauncher.startActivityOrFragment(getActivity(), url, null);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // the page's bridge scripts (encrypted assets; empty while their key is unset)
                webView.loadUrl(JsBridgeInjector.buildInjectScript(webView.getContext(), null, null, true));
                if (webView.getTitle() != null) {
                    mTitleBar.setTitle(webView.getTitle());
                }
            }
        });
        String url = getUrl();
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return view;
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
