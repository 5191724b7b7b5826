package com.ss.union.game.sdk.common.webview.jsbridge;

public interface JsMessageHandler {
    void onJsMessage(JsMessage message);
}
