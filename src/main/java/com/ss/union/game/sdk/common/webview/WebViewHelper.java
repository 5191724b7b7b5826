package com.ss.union.game.sdk.common.webview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Another name for WebViewConfigurator.
 */
public class WebViewHelper {
    private final WebViewConfigurator configurator;

    private WebViewHelper(Activity activity) {
        configurator = WebViewConfigurator.with(activity);
    }

    public static WebViewHelper from(Activity activity) {
        return new WebViewHelper(activity);
    }

    public WebViewHelper setLoadingEnabled(boolean enabled) {
        configurator.setLoadingEnabled(enabled);
        return this;
    }

    public void bind(WebView webView) {
        configurator.apply(webView);
    }
}
