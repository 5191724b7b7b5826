/*
 * Shows a URL in a cancelable dialog holding a web view, and switches between a loading panel, the
 * page itself and an error panel as the page loads. show() stores the URL in the fragment's
 * arguments, and initArgument reads it back. initView must run before initData and loadData,
 * because configWebView and loadData both use mWebView and the panel views it looks up. The
 * loadingFail flag is shared by the three state methods and the web client callbacks, so a
 * finished page never hides an error that is already shown. Through the JS bridge, a page can ask
 * to close the dialog or ask for the common request parameters.
 */
package com.ss.union.game.sdk.core.base.personalProtection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.net.NetParams;
import com.ss.union.game.sdk.common.webview.WebViewHelper;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessage;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessageHandler;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFragment extends BaseFragment {
    /**
     * Bundle key written by newInstance and read by initArgument, so both sides must use this same
     * constant.
     */
    private static final String KEY_URL = "key_url";
    private static final String TAG = "ProtocolFragment";

    /**
     * Prefix that marks a native answer: a request of type "GET_COMMON_PARAMS" is answered with
     * type "__REPLY__GET_COMMON_PARAMS".
     */
    private static final String JS_MESSAGE_TYPE_NATIVE_REPLY = "__REPLY__";
    private static final String JS_MESSAGE_TYPE_GET_COMMON_PARAMS = "GET_COMMON_PARAMS";
    private static final String JS_MESSAGE_TYPE_CLOSE_WEB_VIEW = "CLOSE_WEBVIEW";

    private LinearLayout llError;
    private LinearLayout loadingLayout;
    private WebView mWebView;
    private FrameLayout mViewContainer;

    private String url;
    /**
     * Set by loadErrorState and cleared only by loadingState, so a failed load stays on the error
     * panel until reload calls loadData again.
     */
    private boolean loadingFail;
    private ImageView btnClose;
    private TextView btnReload;

    private LGPersonalWindowCallback windowCallback;

    /**
     * Binds the web view helper with loading enabled, then applies settings, clients and the
     * bridge, so it needs the views from initView to exist already.
     */
    @SuppressLint("JavascriptInterface")
    private void configWebView() {
        WebViewHelper.from(getActivity())
                .setLoadingEnabled(true)
                .bind(mWebView);

        WebSettings settings = mWebView.getSettings();

        // The debug flag is applied through a static WebView method, so it affects every WebView
        // in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(ConfigManager.AppConfig.isDebug());
        // Mixed content mode exists only from API 21; there, http subresources on an https page
        // are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The server and the page see the default user agent followed by a fixed suffix.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + ";/android_ohayoo_sdk");

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        initBridge(mWebView);
    }

    /**
     * Only two message types are handled and any other type is ignored. The bridge is final so
     * that the handler can reply through the same instance that received the message.
     */
    private void initBridge(WebView webView) {
        final LGJsBridge bridge = new LGJsBridge();
        bridge.registerJsHandler(webView, new JsMessageHandler() {
            @Override
            public void onJsMessage(JsMessage message) {
                if (JS_MESSAGE_TYPE_CLOSE_WEB_VIEW.equals(message.type)) {
                    back();
                } else if (JS_MESSAGE_TYPE_GET_COMMON_PARAMS.equals(message.type)) {
                    injectParamsToJs(bridge, message);
                }
            }
        });
    }

    private void injectParamsToJs(LGJsBridge bridge, JsMessage message) {
        injectParamsToJs(bridge, message, null);
    }

    private void loadErrorState() {
        llError.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFail = true;
    }

    /**
     * Hides the close button once the page is shown, which leaves the page's CLOSE_WEBVIEW message
     * and back handling as the ways out.
     */
    private void loadSuccessState() {
        mWebView.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Clears loadingFail so that a reload after an error can reach the success state again.
     */
    private void loadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        loadingFail = false;
    }

    private static ProtocolFragment newInstance(String urlInfo) {
        ProtocolFragment protocolFragment = new ProtocolFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, urlInfo);
        protocolFragment.setArguments(bundle);
        return protocolFragment;
    }

    public static void show(String urlInfo) {
        OperationBuilder builder = new OperationBuilder(newInstance(urlInfo));
        builder.setCancelable(true).show();
    }

    @Override
    protected void back() {
        super.back();
    }

    @Override
    protected boolean initArgument(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString(KEY_URL);
        }
        return true;
    }

    @Override
    protected void initData() {
        configWebView();
    }

    @Override
    protected void initListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Reload reruns loadData, which resets the panels and the failure flag and loads the same
        // url again.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                loadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        mViewContainer = (FrameLayout) findViewById("lg_protocol_browser_container");
        fitStatusBar(mViewContainer);
        mWebView = (WebView) findViewById("lg_protocol_web_view");
        llError = (LinearLayout) findViewById("lg_protocol_load_error");
        btnClose = (ImageView) findViewById("lg_protocol_close");
        btnReload = (TextView) findViewById("lg_protocol_reload");
        loadingLayout = (LinearLayout) findViewById("lg_protocol_loading_layout");
    }

    @Override
    protected void loadData() {
        // The state is reset before loadUrl, so callbacks from the new load never see a stale
        // loadingFail value.
        loadingState();
        WebView webView = mWebView;
        String urlInfo = url;
        webView.loadUrl(urlInfo);
        // Reports the same load to the auto-track helper, after the real load has started.
        SensorsDataAutoTrackHelper.loadUrl2(webView, urlInfo);
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through the page history first; it returns false when there is no history or
        // no view, so the caller handles the back press.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setWindowCallback(LGPersonalWindowCallback windowCallback) {
        this.windowCallback = windowCallback;
    }

    /**
     * Replaces any data the page sent with a new object holding user_type, then the extras, then
     * the common params. Later puts overwrite earlier ones with the same key, so the common params
     * win over extras. putOpt skips null keys and null values. If a JSONException is thrown, the
     * reply is still sent with whatever fields were added before it.
     */
    private void injectParamsToJs(LGJsBridge bridge, JsMessage message, Map<String, Object> extra) {
        message.data = new JSONObject();
        try {
            message.type = JS_MESSAGE_TYPE_NATIVE_REPLY + message.type;
            message.data.putOpt("user_type", "DEVICE");
            if (extra != null && extra.size() > 0) {
                Set<Map.Entry<String, Object>> entries = extra.entrySet();
                for (Map.Entry<String, Object> e : entries) {
                    message.data.putOpt(e.getKey(), e.getValue());
                }
            }

            Map<String, String> commonParams = NetParams.commonParams();
            Set<Map.Entry<String, String>> entries = commonParams.entrySet();
            for (Map.Entry<String, String> e : entries) {
                message.data.putOpt(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.injectJsByModel(mWebView, message);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both checks are needed. onPageFinished also fires after a failed load, and the flag
            // keeps the error panel in place; if progress is below 100 here, the loading panel
            // stays up.
            if (!loadingFail && view.getProgress() == 100) {
                loadSuccessState();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From API 23 the request-based overload below handles errors. Its super call forwards
            // main-frame errors to this method, so returning here avoids handling the same error
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            loadErrorState();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // reject pages whose certificate cannot be verified
            handler.cancel();
            // Also sets loadingFail, so a later onPageFinished does not replace the error panel.
            loadErrorState();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Only URLs starting with
            // "http", which includes "https", load here; a scheme such as "mailto:" is blocked and
            // not passed on anywhere.
            return !url.startsWith("http") && !url.startsWith("https");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script leaves the page shown; only a main-frame failure switches
            // to the error panel.
            if (request.isForMainFrame()) {
                loadErrorState();
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * This returns the layout's resource name rather than an id, in the same way initView looks
     * views up by name.
     */
    @Override
    protected String getLayoutId() {
        return "lg_fragment_protocol";
    }

    @Override
    protected boolean isShowStatusBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return true;
    }
}
