/*
 * Shows a single URL in a WebView inside a dialog-style fragment, with a title bar, a back button,
 * a progress bar and a reload panel for failed loads. The static factories pack the URL, title and
 * title-hiding flag into the arguments, and initArgument reads them back and rejects an empty URL.
 * The base class hooks then look up the views (initView must precede initData, which uses them),
 * configure the WebView and start loading. The two inner client classes drive the progress bar,
 * title and failure panel through the shared loadFailed and reloading flags, while page scripts
 * reach native code through a message bridge and a JSInterface object.
 */
package com.ss.union.game.sdk.core.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.ui.FixedWebView;
import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.FragmentUtils;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessage;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessageHandler;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.util.TitleBarUtil;

/**
 * Fragment that hosts the browser; it also implements JsBrowserView so JSInterface can call back
 * into it.
 */
public class BrowserNoJsFragment extends BaseFragment implements JsBrowserView {
    private static final String EXTRA_URL_KEY = "extra_url";
    private static final String EXTRA_TITLE_KEY = "extra_title";
    private String url;
    private String title;
    private boolean hideTitleLayout;
    private static final String EXTRA_HIDE_TITLE_LAYOUT_KEY = "extra_hide_title_layout";
    private View containerView;
    private View titleContainer;
    private TextView titleView;
    private View backButton;
    private FixedWebView webView;
    private View loadFailContainer;
    private View reloadButton;
    private ProgressBar progressBar;

    /**
     * Values compared against JsMessage.func in registerJsHandlers; any other func is ignored.
     */
    private static final String CLOSE_WEBVIEW_ACTION = "CLOSE_WEBVIEW";
    private static final String GET_COMMON_PARAMS_ACTION = "GET_COMMON_PARAMS";

    /**
     * Prepended to the incoming func for replies, so a GET_COMMON_PARAMS request is answered as
     * __REPLY__GET_COMMON_PARAMS.
     */
    private static final String REPLY_PREFIX = "__REPLY__";
    static final String TAG = "BrowserNoJsFragment";

    /**
     * The title is always null here, so the title bar starts empty and is filled by the page
     * title; only the hide flag varies, taken from TitleBarUtil.
     */
    public static BrowserNoJsFragment createForUrl(String url) {
        if (TitleBarUtil.shouldHideTitleBar()){
            return createFragment(url,null,true);
        }else {
            return createFragment(url,null,false);
        }
    }

    /**
     * Arguments travel in a Bundle so the fragment can be recreated by the framework with the same
     * URL, title and flag.
     */
    public static BrowserNoJsFragment createFragment(String url, String title, boolean hideTitleLayout) {
        Bundle bundle = new Bundle();
        BrowserNoJsFragment fragment = new BrowserNoJsFragment();
        bundle.putString(EXTRA_URL_KEY, url);
        bundle.putString(EXTRA_TITLE_KEY, title);
        bundle.putBoolean(EXTRA_HIDE_TITLE_LAYOUT_KEY, hideTitleLayout);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutId() {
        return "lg_browser";
    }

    @Override
    protected boolean initArgument(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL_KEY);
            title = bundle.getString(EXTRA_TITLE_KEY);
            hideTitleLayout = bundle.getBoolean(EXTRA_HIDE_TITLE_LAYOUT_KEY, false);
            // A null bundle or an empty URL yields false, so no page is ever set up without a URL.
            return !TextUtils.isEmpty(url);
        }
        return false;
    }

    @Override
    protected void initData() {
        // A null or empty title clears the text; onReceivedTitle may replace it once the page
        // reports its own title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        titleContainer.setVisibility(hideTitleLayout ? View.GONE : View.VISIBLE);
        // The bar stays hidden during the first load; only showWebView, reached from the reload
        // button, makes it visible.
        progressBar.setVisibility(View.GONE);
        setupWebView();
    }

    @Override
    protected void initListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting reloading keeps onPageStarted from hiding the failure panel, and
                // clearing loadFailed lets onPageFinished show the WebView again when the reload
                // succeeds.
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Back first walks the page history and leaves the fragment only when there is
                // none; any throwable is swallowed so the click tracking below still runs.
                try {
                    if (webView == null) {
                        back();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            back();
                        }
                    }
                } catch (Throwable e) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        containerView = findViewById("lg_browser_container");
        fitStatusBar(containerView);
        titleContainer = findViewById("lg_browser_title_container");
        titleView = (TextView) findViewById("lg_browser_title");
        backButton = findViewById("lg_browser_back");
        webView = (FixedWebView) findViewById("lg_browser_web_view");
        loadFailContainer = findViewById("lg_browser_loading_fail_container");
        reloadButton = findViewById("lg_browser_loading_fail_reload");
        progressBar = (ProgressBar) findViewById("lg_browser_progress_bar");
        // Applies the orientation-specific back-button margin once at creation; later changes go
        // through the same two overrides.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenChange2Portrait();
        } else {
            screenChange2Landscape();
        }
    }

    @Override
    protected void loadData() {
        // The URL was already checked in initArgument; this guard only repeats that rule before
        // loading and reporting the load.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Values of 100 or more hide the bar, e.g. 99 keeps it shown with nearly full progress and 100
     * hides it.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replies with only the fixed and common parameters, passing no extra map.
     */
    private void replyWithCommonParams(LGJsBridge bridge, JsMessage model) {
        injectReplyParams(bridge, model, null);
    }

    /**
     * One handler serves the whole page: CLOSE_WEBVIEW leaves the fragment via back(),
     * GET_COMMON_PARAMS is answered through the same bridge instance.
     */
    private void registerJsHandlers(FixedWebView webView) {
        LGJsBridge jsBridge = new LGJsBridge();
        jsBridge.registerJsHandler(webView, new JsMessageHandler() {
            @Override
            public void onJsMessage(JsMessage message) {
                if (CLOSE_WEBVIEW_ACTION.equals(message.func)) {
                    back();
                } else if (GET_COMMON_PARAMS_ACTION.equals(message.func)) {
                    replyWithCommonParams(jsBridge, message);
                }
            }
        });
    }

    /**
     * Reuses the incoming message as the reply: params are replaced, func is prefixed, then
     * user_type, package, the optional extras and finally the common params are written, so a
     * common param with the same key overwrites an extra. A JSONException stops filling further
     * keys but the reply is still injected into the fragment's webView field.
     */
    private void injectReplyParams(LGJsBridge bridge, JsMessage model, Map<String, Object> params) {
        model.params = new JSONObject();
        try {
            model.func = REPLY_PREFIX + model.func;
            model.params.putOpt("user_type", "DEVICE");
            model.params.putOpt("package", AppUtils.getPackageName());
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    model.params.putOpt(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : com.ss.union.game.sdk.common.net.CommonParams.getCommonParams().entrySet()) {
                model.params.putOpt(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.injectJsByModel(webView, model);
    }

    /**
     * Shared with BrowserWebViewClient; loadFailed is set by showLoadFailure and cleared by the
     * reload button, reloading marks a retry in progress.
     */
    boolean loadFailed = false;
    boolean reloading = false;

    /**
     * Same title-bar rule as createForUrl, but shows the fragment as a cancelable dialog instead
     * of returning it.
     */
    public static void open(String url) {
        if (TitleBarUtil.shouldHideTitleBar()) {
            showInDialog(url, null, true);
        } else {
            showInDialog(url, null, false);
        }
    }

    public static void showInDialog(String url, String title, boolean hideTitle) {
        new OperationBuilder(createFragment(url, title, hideTitle)).setCancelable(true).show();
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        // Shared defaults are applied first so the settings below override them.
        com.ss.union.game.sdk.common.webview.WebViewInitializer.with(getActivity()).setDefaultConfig(true).init(webView);
        WebSettings settings = webView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Throwable th) {
        }
        // Remote debugging of page contents follows the app's debug configuration.
        WebView.setWebContentsDebuggingEnabled(ConfigManager.AppConfig.isDebug());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists from API 21; on HTTPS pages HTTP sub-resources are then
            // blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String userAgent = webView.getSettings().getUserAgentString();
        // The marker is appended after a semicolon so the existing user agent stays intact in
        // front of it.
        userAgent = userAgent + ";" + "/android_ohayoo_sdk";
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserWebChromeClient());
        registerJsHandlers(webView);
        // The JSInterface gets an empty handler list, so its onActivityResult forwards to no
        // handlers; scripts see it under the name LGJSInterface.
        webView.addJavascriptInterface(new JSInterface(this, new java.util.ArrayList<JsHandler>()), "LGJSInterface");
    }

    /**
     * Does not hide the failure panel; onPageStarted and onPageFinished decide that from the
     * flags.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * loadFailed stops onPageFinished, if it follows the error, from showing the WebView again;
     * reloading is cleared so the next started page may hide the panel.
     */
    private void showLoadFailure() {
        webView.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }

    /**
     * Returns true only when a history step was taken, letting the caller close the fragment
     * otherwise.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and destroys the WebView, then detaches it from its parent; any error during
        // teardown is swallowed.
        try {
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    protected void screenChange2Landscape() {
        super.screenChange2Landscape();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // In landscape the back button is indented by the status bar height; portrait uses a fixed
        // 12 dp.
        layoutParams.leftMargin = FragmentUtils.getStatusBarHeight();
        backButton.setLayoutParams(layoutParams);
    }

    @Override
    protected void screenChange2Portrait() {
        super.screenChange2Portrait();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.leftMargin = DensityUtil.dp2px(12.0F);
        backButton.setLayoutParams(layoutParams);
    }

    @Override
    protected boolean isShowStatusBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * Forwards load progress to the progress bar and the page title to the title view.
     */
    class BrowserWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title or a view not yet bound is ignored, keeping the current text.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Decides which URLs load in place and toggles the failure panel and WebView visibility around
     * each load.
     */
    class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !url.startsWith("http") && !url.startsWith("https");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // During a retry the panel stays until onPageFinished confirms the page loaded.
            if (loadFailContainer.getVisibility() == View.VISIBLE && !reloading) {  //如果不在重试中，就先隐藏失败的提示框
                loadFailContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only reveals the page when no main-frame error was recorded since the last reload
            // click.
            if (!loadFailed) {
                loadFailContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors of images, scripts and other sub-resources are ignored.
            if (request.isForMainFrame()) {//是主资源发生的错误
                showLoadFailure();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From API 23 the request-based overload above handles errors, so this one returns to
            // avoid a second report; below 23 every error counts as a page failure.
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            showLoadFailure();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error aborts the load instead of proceeding.
            handler.cancel();
        }
    }
}
