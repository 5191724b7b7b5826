package com.ss.union.game.sdk.common.webview;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's default WebView settings (DOM storage, wide viewport, no file access from pages),
 * with JavaScript and image loading as chosen.
 */
public class WebViewConfigurator {
    private boolean javaScriptEnabled = true;
    private boolean loadingEnabled = true;

    protected WebViewConfigurator(Activity activity) {
    }

    public static WebViewConfigurator with(Activity activity) {
        return new WebViewConfigurator(activity);
    }

    public WebViewConfigurator setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
        return this;
    }

    public WebViewConfigurator setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(loadingEnabled);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
