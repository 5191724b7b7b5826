/*
 * Shows a cancelable dialog page that holds a WebView loading the personal-information protection
 * URL. show puts the URL in the arguments and sets the close callback directly. The BaseFragment
 * hooks read the URL, bind the views, configure the WebView and JS bridge, attach the button
 * listeners and load the page. The views switch among loading, error and loaded states, and
 * loadingFail keeps an error from being covered by a later finish event. Page messages close the
 * page, read or set the personalized-ads switch, or fetch common params, and replies go back
 * through the bridge.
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
import com.ss.union.game.sdk.common.util.PreferenceStore;
import com.ss.union.game.sdk.common.util.reflect.ReflectException;
import com.ss.union.game.sdk.common.util.reflect.ReflectHelper;
import com.ss.union.game.sdk.common.webview.WebViewConfigurator;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessageHandler;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProtectionFragment extends BaseFragment {
    private static final String KEY_URL = "key_url";
    private FrameLayout mViewContainer;
    /**
     * WebView 实例
     */
    private WebView mWebView;
    /**
     * 错误页
     */
    private LinearLayout llError;
    private ImageView btnClose;
    private TextView btnReload;
    private String url;
    private LinearLayout loadingLayout;
    /**
     * JSON key for the personalized-ads switch, used both in the reply to GET_PERSONALIZED_STATUS
     * and when reading SET_PERSONALIZED_STATUS.
     */
    private static final String KEY_MEDIAN_AD_SWITCH = "open";
    private static final String TAG = "PersonalProtectionFragment";
    private LGPersonalWindowCallback windowCallback;
    private static final String JS_MESSAGE_TYPE_CLOSE_WEB_VIEW = "CLOSE_WEBVIEW";
    private static final String JS_MESSAGE_TYPE_GET_COMMON_PARAMS = "GET_COMMON_PARAMS";
    private static final String JS_MESSAGE_TYPE_GET_PERSONALIZED_STATUS = "GET_PERSONALIZED_STATUS";
    private static final String JS_MESSAGE_TYPE_SHORT_EPISODE_LOGOUT = "SHORT_EPISODE_LOGOUT";
    private static final String JS_MESSAGE_TYPE_SET_PERSONALIZED_STATUS = "SET_PERSONALIZED_STATUS";
    private static final String JS_MESSAGE_TYPE_NATIVE_REPLY = "__REPLY__";
    /**
     * Set by loadErrorState and cleared by loadingState. onPageFinished checks it, so a page that
     * failed keeps the error view.
     */
    private boolean loadingFail;


    /**
     * 页面加载失败
     */
    private void loadErrorState() {
        llError.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);

        mWebView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        loadingFail = true;
    }

    /**
     * 页面加载完成
     */
    private void loadSuccessState() {
        mWebView.setVisibility(View.VISIBLE);

        llError.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 页面加载中
     */
    private void loadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);

        mWebView.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);

        loadingFail = false;
    }

    /**
     * @param url 链接
     * @return 实例
     */
    private static PersonalProtectionFragment newInstance(String url, LGPersonalWindowCallback windowCallback) {
        PersonalProtectionFragment fragment = new PersonalProtectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        fragment.setWindowCallback(windowCallback);
        return fragment;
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

    @SuppressLint("JavascriptInterface")
    private void configWebView() {
        WebViewConfigurator.with(getActivity())
                .setJavaScriptEnabled(true)
                .apply(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        // Remote debugging of the page follows the app's debug flag. On Lollipop and later, HTTP
        // content inside an HTTPS page is never loaded.
        WebView.setWebContentsDebuggingEnabled(ConfigManager.AppConfig.isDebug());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String u_a = mWebView.getSettings().getUserAgentString();
        // The page sees ";/android_game_sdk" appended to the WebView's own default user agent.
        mWebView.getSettings().setUserAgentString(u_a + ";/android_game_sdk");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        initBridge(mWebView);
    }

    private void initBridge(WebView mWebView) {
        final LGJsBridge bridge = new LGJsBridge();
        // Dispatches on message.type; types other than the five listed are ignored.
        bridge.registerJsHandler(mWebView, new JsMessageHandler() {
            @Override
            public void onJsMessage(com.ss.union.game.sdk.common.webview.jsbridge.JsMessage message) {
                if (JS_MESSAGE_TYPE_CLOSE_WEB_VIEW.equals(message.type)) {
                    back();
                } else if (JS_MESSAGE_TYPE_GET_PERSONALIZED_STATUS.equals(message.type)) {
                    Map<String, Object> params = new HashMap<>();
                    // A stored value of "0" replies open=false. Any other value, including the
                    // "-1" default when nothing is stored, replies open=true.
                    if ("0".equals(PreferenceStore.getInstance().getString("lg_personal_ads_type", "-1"))) {
                        params.put(KEY_MEDIAN_AD_SWITCH, false);
                    } else {
                        params.put(KEY_MEDIAN_AD_SWITCH, true);
                    }
                    injectParamsToJs(bridge, message,params);
                } else if (JS_MESSAGE_TYPE_SET_PERSONALIZED_STATUS.equals(message.type)) {
                    setMedianAdSwitch(message);
                } else if (JS_MESSAGE_TYPE_GET_COMMON_PARAMS.equals(message.type)) {
                    injectParamsToJs(bridge, message);
                } else if (JS_MESSAGE_TYPE_SHORT_EPISODE_LOGOUT.equals(message.type)) {
                    LGPersonalProtectionServiceImpl.getInstance().getPersonalWindowCallback();
                    back();
                }
            }
        });
    }

    private void injectParamsToJs(LGJsBridge bridge, com.ss.union.game.sdk.common.webview.jsbridge.JsMessage message) {
        injectParamsToJs(bridge,message,null);

    }
    /**
     * Replaces message.data and prefixes the type, so GET_COMMON_PARAMS comes back as
     * __REPLY__GET_COMMON_PARAMS. Keys are added in the order user_type, extra data, then common
     * params, so a later key with the same name overwrites an earlier one. A JSONException only
     * prints its stack trace, and whatever was added so far is still sent.
     */
    private void injectParamsToJs(LGJsBridge bridge, com.ss.union.game.sdk.common.webview.jsbridge.JsMessage message, Map<String, Object> data) {
        message.data = new JSONObject();
        try {
            message.type = JS_MESSAGE_TYPE_NATIVE_REPLY + message.type;
            message.data.putOpt("user_type", "DEVICE");
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    message.data.putOpt(entry.getKey(), entry.getValue());
                }
            }

            Map<String, String> commonParams = com.ss.union.game.sdk.common.net.CommonParamsProvider.getCommonParams();
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                message.data.putOpt(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.injectJsByModel(mWebView, message);
    }

    private void setMedianAdSwitch(com.ss.union.game.sdk.common.webview.jsbridge.JsMessage message) {
        // optBoolean yields false when the key is missing or not a boolean, so a malformed message
        // turns the switch off.
        Boolean isOpen = message.data.optBoolean(KEY_MEDIAN_AD_SWITCH);
        // The ad service is looked up by class name at runtime. If it is absent, the
        // ReflectException is swallowed and nothing changes; the preference read for
        // GET_PERSONALIZED_STATUS is not written here.
        try {
            ReflectHelper.onClass("com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl")
                    .call("getInstance")
                    .call("configPersonalAdsSwitchIsOn", isOpen);
        } catch (ReflectException e) {

        }
    }


    @Override
    protected void initListener() {
        // Close calls back, which reports onClose before leaving; reload restarts loading through
        // loadData.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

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
        // Views are looked up by resource name strings from the layout named by getLayoutId.
        mViewContainer = (FrameLayout) findViewById("lg_personal_protection_browser_container");
        fitStatusBar(mViewContainer);
        mWebView = (WebView) findViewById("lg_personal_protection_web_view");
        llError = (LinearLayout) findViewById("lg_personal_protection_load_error");
        btnClose = (ImageView) findViewById("lg_personal_protection_close");
        btnReload = (TextView) findViewById("lg_personal_protection_reload");
        loadingLayout = (LinearLayout) findViewById("lg_personal_protection_loading_layout");
    }

    @Override
    protected void loadData() {
        // loadingState runs first, so the flag and views are reset before each load, including a
        // reload after an error.
        loadingState();
        WebView webView =this.mWebView;
        String url = this.url;
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * 重写返回事件，使按下手机返回键时网页也可以跳转上一页面
     *
     * @return false 未处理 true 已处理
     */
    @Override
    public boolean onBackPressed() {
        // Steps back through the WebView history first. It returns false, leaving the back press
        // unhandled, when there is no history.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isShowStatusBar() {
        return true;
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_personal_protection";
    }

    /**
     * 设置深色式样的状态栏
     */
    @Override
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    public static void show(String url, LGPersonalWindowCallback windowCallback) {
        new OperationBuilder(newInstance(url, windowCallback)).setCancelable(true).show();
    }


    @Override
    protected void back() {
        // The close button, CLOSE_WEBVIEW and SHORT_EPISODE_LOGOUT all pass through here, so
        // onClose fires before the fragment leaves.
        if (windowCallback != null) {
            windowCallback.onClose();
        }
        super.back();
    }

    /**
     * 处理页面加载状态与错误
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL not starting with "http" is consumed and never loaded, so a "tel:" link, for
            // example, does nothing. http and https links load in this WebView.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            // 返回 false,WebView 处理
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时停止加载
            handler.cancel();
            loadErrorState();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //6.0以上执行
            super.onReceivedError(view, request, error);
            // Only main-frame failures switch to the error view, so a failed image or script does
            // not hide a loaded page.
            if (request.isForMainFrame()) {
                loadErrorState();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // On Android 6.0 and later the newer overload handles errors, so returning here avoids
            // handling one failure twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            loadErrorState();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Success needs both no recorded error and progress at 100. A finish at lower progress
            // leaves the loading view up until a later finish.
            if (!loadingFail) {
                if (view.getProgress() == 100) {
                    loadSuccessState();
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    public void setWindowCallback(LGPersonalWindowCallback windowCallback) {
        this.windowCallback = windowCallback;
    }

    /**
     * WebChromeClient 处理网页进度，更新标题
     */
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
}
