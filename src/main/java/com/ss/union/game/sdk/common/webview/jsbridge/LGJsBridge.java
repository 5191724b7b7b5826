package com.ss.union.game.sdk.common.webview.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.logger.Logger2;

/**
 * The channel between an SDK page and the SDK. The page sends with
 * {@code window.LGJsBridge.postMessage(JSON.stringify(message))}; the handler gets it on the main
 * thread. The SDK answers by calling the page's {@code window.LGJsBridgeReceive(message)}.
 */
public class LGJsBridge {
    public static final String NAME = "LGJsBridge";
    public static final String RECEIVER = "LGJsBridgeReceive";

    public void registerJsHandler(WebView webView, final JsMessageHandler handler) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String json) {
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onJsMessage(JsMessage.fromJson(json));
                        } catch (Exception e) {
                            Logger2.log("LGJsBridge", "bad message " + json + " " + e);
                        }
                    }
                });
            }
        }, NAME);
    }

    public void injectJsByModel(WebView webView, JsMessage message) {
        if (webView == null || message == null) {
            return;
        }
        String script = "window." + RECEIVER + " && window." + RECEIVER + "(" + message.toJson() + ")";
        webView.evaluateJavascript(script, null);
    }
}
