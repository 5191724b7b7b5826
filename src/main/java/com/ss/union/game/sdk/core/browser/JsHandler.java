package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Intent;

public interface JsHandler {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
