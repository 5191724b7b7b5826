package com.ss.union.game.sdk.common.webview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Another name for WebViewConfigurator; without the default config nothing is set.
 */
public class WebViewInitializer {
    private final WebViewConfigurator configurator;
    private boolean defaultConfig = true;

    private WebViewInitializer(Activity activity) {
        configurator = WebViewConfigurator.with(activity);
    }

    public static WebViewInitializer with(Activity activity) {
        return new WebViewInitializer(activity);
    }

    public WebViewInitializer setDefaultConfig(boolean enabled) {
        defaultConfig = enabled;
        return this;
    }

    public void init(WebView webView) {
        if (defaultConfig) {
            configurator.apply(webView);
        }
    }
}
