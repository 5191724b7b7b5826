package com.ss.union.game.sdk.core.browser;

import android.content.Context;
import android.content.Intent;

/**
 * The page that hosts a JSInterface.
 */
public interface JsBrowserView {
    Context getContext();

    void close();

    void startActivityForResult(Intent intent, int requestCode);
}
